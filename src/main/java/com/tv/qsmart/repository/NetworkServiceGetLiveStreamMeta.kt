package com.tv.qsmart.repository

import com.tv.qsmart.model.EpgListing
import com.tv.qsmart.network.ResponseCallback
import v9.r_2

public suspend fun NetworkService.getLiveStreamMeta(
    streamId: String, callback: ResponseCallback<EpgListing>
) {
    try {
        val response = clientApi.getLiveStreamMeta(streamId) as r_2<EpgListing>
        // A null b is reported through onError as "Empty Data", not as an empty success.
        if (response.b != null) {
            callback.onSuccess(response.b!!)
        } else {
            callback.onError(Exception("Empty Data"))
        }

    } catch (e: Exception) {
        callback.onError(e)
    }
}
