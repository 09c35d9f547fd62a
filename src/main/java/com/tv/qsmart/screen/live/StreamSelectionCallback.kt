/*
 * Stores a reported playback position on Live. If a stream is selected and a table URL can be
 * built, it asks the view model to load the EPG for that position.
 */
package com.tv.qsmart.screen.live

import androidx.recyclerview.widget.RecyclerView
import app.channels.LiveStreamAdapter
import com.tv.qsmart.util.ApiEndpoint

class StreamSelectionCallback(
    private val live: Live,
    private val adapter: RecyclerView.Adapter<*>
) : (Long) -> Unit {
    override fun invoke(value: Long) {
        live.playbackPosition = value
        (adapter as LiveStreamAdapter).getSelectedStream()?.also { stream ->
            ApiEndpoint.liveSimpleDataTableUrl(live.playList!!, stream)?.also {
                live.getLiveViewModel().loadEpg(live.playbackPosition, it)
            }
        }
    }
}
