/*
 * Builds (id, name) pairs for a category picker from the fragment's loaded categories, using the
 * same index mapping as the ids lambda: 0 live, 1 movies, and any other index series.
 */
package com.tv.qsmart.screen.setting

class `EditCategoriesNamesLambda`(
    private val viewModel: SettingFragment
) : Function1<Int, List<Pair<String, String>>> {
    override fun invoke(index: Int): List<Pair<String, String>> {
        val fragment = this.viewModel

        if (index == 0) {
            // A category list that is still null yields an empty list rather than failing, so the
            // picker shows no entries until categories load.
            return fragment.liveCategories?.let { liveCategories ->
                liveCategories.map { pair ->
                    Pair(pair.category_id, pair.category_name)
                }
            } ?: emptyList()
        } else if (index == 1) {
            return fragment.movieCategories?.let { movieCategories ->
                movieCategories.map { pair ->
                    Pair(pair.category_id, pair.category_name)
                }
            } ?: emptyList()
        } else {
            return fragment.seriesCategories?.let { seriesCategories ->
                seriesCategories.map { pair ->
                    Pair(pair.category_id, pair.category_name)
                }
            } ?: emptyList()
        }
    }
}
