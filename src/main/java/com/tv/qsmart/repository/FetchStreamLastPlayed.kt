/*
 * Looks up the stored last-played record for the given stream's id and stream type under the
 * current playlist id, and hands the possibly null result or any exception to the callback.
 */
package com.tv.qsmart.repository

import com.tv.qsmart.model.StreamLastPlayed
import com.tv.qsmart.network.ResponseCallback

internal suspend fun NetworkService.fetchStreamLastPlayed(
    streamLastPlayed: StreamLastPlayed,
    callback: ResponseCallback<StreamLastPlayed?>,
) {
    try {
        callback.onSuccess(
            appDatabase.tvDao().selectTimeLastPlayedStream(
                streamLastPlayed.id,
                streamLastPlayed.streamType,
                getPlaylistId()
            )
        )
    } catch (ex: Exception) {
        callback.onError(ex)
    }
}
