/*
 * Saves a movie stream to the local database and reports true, or logs and forwards any exception.
 */
package com.tv.qsmart.repository

import com.tv.qsmart.model.MovieStream
import com.tv.qsmart.network.ResponseCallback
import android.util.Log

internal suspend fun NetworkService.saveMovieStreamRecord(
    streamEntity: MovieStream,
    callback: ResponseCallback<Boolean?>,
) {
    try {
        // The copy carries the current playlist id and leaves the caller's object unchanged.
        val stream = streamEntity.copy(playlistId = getPlaylistId())
        appDatabase.tvDao().insertMovie(stream)
        callback.onSuccess(true)
    } catch (ex: Exception) {
        Log.w("PortalMovieRepo", ex)
        callback.onError(ex)
    }
}
