/*
 * Stores a last-played record, copied with the current playlist id, in the local database, then
 * reports true or the caught exception through the callback.
 */
package com.tv.qsmart.repository

import com.tv.qsmart.model.StreamLastPlayed
import com.tv.qsmart.network.ResponseCallback

internal suspend fun NetworkService.saveStreamLastPlayedRecord(
    streamEntity: StreamLastPlayed,
    callback: ResponseCallback<Boolean?>,
) {
    try {
        val played = streamEntity.copy(playlistId = getPlaylistId())
        appDatabase.tvDao().insertLastPlayedStream(played)
        callback.onSuccess(true)
    } catch (ex: Exception) {
        callback.onError(ex)
    }
}
