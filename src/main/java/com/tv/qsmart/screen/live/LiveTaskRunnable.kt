/*
 * Performs one of two deferred actions on the Live screen, chosen by taskType. Type 0 sets the
 * title from the selected stream, then fetches the current time. That time goes through a
 * TimeCallback to a StreamSelectionCallback for the same adapter. Any other value restarts
 * playback.
 */
package com.tv.qsmart.screen.live

import app.channels.LiveStreamAdapter
import app.player.TimeCallback

class LiveTaskRunnable(
    private val live: Live,
    private val taskType: Int
) : Runnable {

    override  fun run() {
        when (taskType) {
            0 -> {
                val rvCategory = live.binding.lvStream
                // The nullable cast skips the work when there is no adapter, but an adapter of
                // another type throws.
                val currentAdaptor = rvCategory.adapter

                                        (currentAdaptor as LiveStreamAdapter?)?.let { adapter ->
                        val stream = adapter.getSelectedStream()

                        // With no selected stream the title is cleared to an empty string.
                        live.binding.textTitle.text = stream?.name ?: ""

                        live.getLiveViewModel().networkService.getCurrentTime(
                            TimeCallback(
                                StreamSelectionCallback(
                                    live,
                                    adapter
                                )
                            )
                        )
                    }

            }

            else -> {
                live.restartPlayback()
            }
        }
    }
}
