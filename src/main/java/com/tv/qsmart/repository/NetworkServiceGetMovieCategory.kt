/*
 * Fetches movie categories and removes those the database hides under HIDE_MOVIE for the current
 * playlist, in the same way as the live category lookup.
 */
package com.tv.qsmart.repository

import com.tv.qsmart.model.MovieCategory
import com.tv.qsmart.network.ResponseCallback
import retrofit2.Response

public suspend fun NetworkService.getMovieCategory(
    categoryId: String,
    callback: ResponseCallback<List<MovieCategory>>
) {
    try {
        val response = clientApi.getMovieCategory(categoryId) as Response<List<MovieCategory>>
        val list = response.body() ?: emptyList()

        // The lookup also takes the current playlist id, so which ids are hidden depends on that
        // playlist.
        val hiddenCategoryIds = appDatabase.tvDao().getHiddenCategoryIds("HIDE_MOVIE", getPlaylistId())


        val movieCategories = list.filterNot { hiddenCategoryIds.contains(it.category_id) }.toList()

        callback.onSuccess(movieCategories)

    } catch (e: Exception) {
        callback.onError(e)
    }
}
