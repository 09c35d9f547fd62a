/*
 * Handles the series-category response for one playlist on an IO coroutine in the view model's
 * scope. It tags each category with the playlist string, stores the set, and publishes the
 * categories not hidden for the playlist id. Errors are dropped.
 */
package com.tv.qsmart.screen.series

import androidx.lifecycle.viewModelScope
import com.tv.qsmart.model.SeriesCategory
import com.tv.qsmart.network.ResponseCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SeriesCategoriesCallback(
    private val model: SeriesViewModel,
    private val playlistString: String,
    private val playlistId: Int
) : ResponseCallback<List<SeriesCategory>> {
    override fun onSuccess(response: List<SeriesCategory>) {
        model.viewModelScope.launch(Dispatchers.IO) {
            val categoriesWithPlaylist = response.map { it.copy(playlistUrl = playlistString) }
            // Deleting before inserting replaces the stored set, so categories the server no
            // longer returns are removed.
            model.tvDao.deleteSeriesCategoriesByPlaylist(playlistString)
            model.tvDao.insertSeriesCategories(categoriesWithPlaylist)
            val hiddenIds = model.tvDao.getHiddenCategoryIds("series", playlistId)
            val filtered = categoriesWithPlaylist.filter { it.category_id !in hiddenIds }
            model.categories.postValue(filtered)
        }
    }

    override fun onError(e: Throwable) {
        // Ignore
    }
}
