package com.tv.qsmart.repository

import com.tv.qsmart.model.LiveStream
import com.tv.qsmart.network.ResponseCallback
import v9.r_2

public suspend fun NetworkService.getLiveStream(
    categoryId: String,
    callback: ResponseCallback<Array<LiveStream>>
) {
    try {
        val response = clientApi.getLiveStream(categoryId) as r_2<List<LiveStream>>
        // A null b yields an empty array, so the caller never receives null.
        val liveStreams = response.b ?: emptyList()
        callback.onSuccess(liveStreams.toTypedArray())
    }
    catch (e: Exception) {
        callback.onError(e)
    }
}
