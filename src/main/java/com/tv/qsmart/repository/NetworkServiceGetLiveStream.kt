/*
 * Fetches the live streams of one category and reports them as an array. A null body gives an
 * empty array, and any exception goes to onError.
 */
package com.tv.qsmart.repository

import com.tv.qsmart.model.LiveStream
import com.tv.qsmart.network.ResponseCallback
import retrofit2.Response

public suspend fun NetworkService.getLiveStream(
    categoryId: String,
    callback: ResponseCallback<Array<LiveStream>>
) {
    try {
        val response = clientApi.getLiveStream(categoryId) as Response<List<LiveStream>>
        val liveStreams = response.body() ?: emptyList()
        callback.onSuccess(liveStreams.toTypedArray())
    }
    catch (e: Exception) {
        callback.onError(e)
    }
}
