/*
 * Fetches live categories for a network and drops those whose category_id the database hides under
 * HIDE_LIVE for the current playlist. The remaining categories are reported to the callback.
 */
package com.tv.qsmart.repository

import com.tv.qsmart.model.LiveCategory
import com.tv.qsmart.network.ResponseCallback
import retrofit2.Response

public suspend fun NetworkService.getLiveCategories(
    network: String,
    callback: ResponseCallback<List<LiveCategory>>
) {
    try {
        val response = clientApi.getLiveCategories(network) as Response<List<LiveCategory>>

        // A null body yields onSuccess with an empty list, not an error.
        val list = response.body() ?: emptyList()

        val hiddenCategoryIds = appDatabase.tvDao().getHiddenCategoryIds("HIDE_LIVE", getPlaylistId())


        val liveCategories = list.filterNot { hiddenCategoryIds.contains(it.category_id) }.toList()
        callback.onSuccess(liveCategories)

    } catch (e: Exception) {
        callback.onError(e)
    }
}
