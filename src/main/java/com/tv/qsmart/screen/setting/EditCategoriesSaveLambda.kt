/*
 * Stores a new hidden-category selection for one tab through the view model and mirrors it in the
 * fragment's in-memory list read by the ids lambda.
 */
package com.tv.qsmart.screen.setting

import com.tv.qsmart.model.PlayList

class `EditCategoriesSaveLambda`(
    private val viewModel: SettingFragment,
    private val defaultValue: PlayList,
    private val value: List<String>
) : Function2<Int, List<String>, Unit> {
    override fun invoke(index: Int, newList: List<String>) {
        val fragment = this.viewModel
        val playList = this.defaultValue
        // The index selects the type key from value, so value needs an entry at every index used;
        // a missing one throws before anything is saved.
        val str = value[index]

        // Save the hidden categories through the view model
        fragment.settingViewModel.saveHiddenCategories(str, playList.id, newList)

        // Update the in-memory list
        when (index) {
            // The in-memory list changes at once, while the database write runs later on a
            // background coroutine.
            0 -> fragment.hiddenLiveCategories = newList
            1 -> fragment.hiddenMovieCategories = newList
            else -> fragment.hiddenSeriesCategories = newList
        }
    }
}
