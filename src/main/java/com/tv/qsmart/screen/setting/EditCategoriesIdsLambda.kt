/*
 * Maps a tab index to a list of the fragment's hidden category ids: 0 reads live, 1 movies, and
 * any other index series.
 */
package com.tv.qsmart.screen.setting

class `EditCategoriesIdsLambda`(
    private val viewModel: SettingFragment
) : Function1<Int, List<String>> {
    override fun invoke(index: Int): List<String> {
        val fragment = this.viewModel

        val result = if (index == 0) {
            fragment.hiddenLiveCategories.toList()
        } else if (index == 1) {
            fragment.hiddenMovieCategories.toList()
        } else {
            fragment.hiddenSeriesCategories.toList()
        }

        return result
    }
}
