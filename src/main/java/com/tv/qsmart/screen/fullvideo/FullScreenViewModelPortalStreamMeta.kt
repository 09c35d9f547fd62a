/*
 * Finds the programme airing at currentTime in the portal's short EPG for a channel and posts it
 * to the model's epgState as Success. Otherwise it posts an Error. The fetch runs on the caller's
 * thread, and results are delivered with postValue.
 */
package com.tv.qsmart.screen.fullvideo

import com.tv.qsmart.model.PlayList
import com.tv.qsmart.network.ResponseState
import com.tv.qsmart.util.ApiEndpoint

fun portalStreamMeta(
    model: FullScreenViewModel,
    playList: PlayList,
    channelId: String,
    epgOffset: Int,
    currentTime: Long,
) {
    runCatching {
        val lives = model.portalRepository.getShortEpg(model.appContext, playList, channelId)
        // Entries with missing or unconvertible start or end times are skipped. epgOffset is added
        // to both bounds, inclusively. Example: start 100, stop 200, offset 3600 matches at
        // currentTime 3700.
        lives.firstOrNull { data ->
            val start = data.start?.let { ApiEndpoint.toEpochSeconds(it) }
            val stop = data.end?.let { ApiEndpoint.toEpochSeconds(it) }
            start != null &&
                    stop != null &&
                    ((start + epgOffset) <= currentTime) &&
                    (currentTime <= (stop + epgOffset))
        }
    }.fold(
        onSuccess = { epgData ->
            runCatching {
                if (epgData != null) {
                    model.epgState.postValue(ResponseState.Success(epgData))
                } else {
                    // No matching programme is reported as an Error wrapping a
                    // NullPointerException rather than as an empty Success.
                    model.epgState.postValue(
                        ResponseState.Error(NullPointerException("No current EPG found for Portal"))
                    )
                }
            }.onFailure { ex ->
                model.epgState.postValue(ResponseState.Error(ex))
            }
        },
        onFailure = { exception ->
            model.epgState.postValue(ResponseState.Error(exception))
        }
    )
}
