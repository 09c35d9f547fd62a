/*
 * When invoked with an id, fetches EPG data for one live stream: portal playlists go through
 * portalStreamMeta with a channel id and an offset in seconds, and other playlists go through the
 * network service with a URL built from the playlist and the stream.
 */
package com.tv.qsmart.screen.fullvideo

import com.tv.qsmart.model.LiveStream
import com.tv.qsmart.repository.NetworkService
import com.tv.qsmart.util.ApiEndpoint
import app.fullvideo.CurrentEpgCallback

/** Requests EPG data for a stream, either from the portal or from the API endpoint. */
internal class EpgForStreamCallback(
    private val activity: FullScreenVideoActivity,
    private val stream: LiveStream,
) : (Long) -> Unit {
    override fun invoke(id: Long) {
        if (activity.fromPortal) {
            // A null or empty EPG channel id falls back to the stream id.
            val epgChannelId =
                stream.epg_channel_id?.takeIf { it.isNotEmpty() }
                    ?: stream.stream_id
            val viewModel = activity.viewModel
            // A missing epgTime gives 0 hours; for example, 2 hours becomes 7200 seconds below.
            val hours = viewModel.epgTime()?.toInt() ?: 0
            portalStreamMeta(viewModel,
                activity.playList!!,
                epgChannelId,
                hours * 3600,
                id,
            )
            return
        }

        val strUrl =
            ApiEndpoint.liveSimpleDataTableUrl(
                activity.playList!!,
                stream,
            )

        val viewModel = activity.viewModel
        val hours = viewModel.epgTime()?.toInt() ?: 0
        (viewModel.networkService as NetworkService).getLiveStreamMeta(
            strUrl,
            CurrentEpgCallback(hours, id, viewModel),
        )
    }
}
