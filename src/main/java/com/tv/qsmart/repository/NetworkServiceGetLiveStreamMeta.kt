/*
 * Fetches the EPG listing for one stream. Unlike the list calls, a null body is reported through
 * onError rather than as an empty success.
 */
package com.tv.qsmart.repository

import com.tv.qsmart.model.EpgListing
import com.tv.qsmart.network.ResponseCallback
import retrofit2.Response

public suspend fun NetworkService.getLiveStreamMeta(
    streamId: String, callback: ResponseCallback<EpgListing>
) {
    try {
        val response = clientApi.getLiveStreamMeta(streamId) as Response<EpgListing>
        if (response.body() != null) {
            callback.onSuccess(response.body()!!)
        } else {
            callback.onError(Exception("Empty Data"))
        }

    } catch (e: Exception) {
        callback.onError(e)
    }
}
