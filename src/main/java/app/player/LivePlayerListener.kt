/*
 * Handles player events for the live screen from both libVLC and ijk players. Buffering and
 * playing hide the error label. A VLC error shows the label, stops playback and schedules a
 * restart through the screen's retry handler. An ijk error shows an offline message and releases
 * that player.
 */
package app.player

import android.view.View
import com.tv.qsmart.screen.live.Live
import org.videolan.libvlc.MediaPlayer
import tv.danmaku.ijk.media.player.IMediaPlayer

class LivePlayerListener(
    private val live: Live
) : MediaPlayer.EventListener, IMediaPlayer.OnErrorListener {

    override fun onEvent(event: MediaPlayer.Event) {


        val eventType: Int = event.type

        when (eventType) {

            MediaPlayer.Event.Buffering -> {

                live.binding.playError.visibility = View.GONE
            }

            MediaPlayer.Event.Playing -> {
                live.binding.playError.visibility = View.GONE
                // Clearing needsReload here makes the next error retry after the short fixed
                // delay.
                live.needsReload = false
            }

            MediaPlayer.Event.EncounteredError -> {

                live.binding.playError.visibility = View.VISIBLE
                live.vlcPlayer?.stop()

                // While needsReload is false the restart waits 500 ms; otherwise it waits the
                // screen's retryDelay.
                val delay = if (live.needsReload) live.retryDelay else 500L

                // Pending callbacks are cleared first so repeated errors leave only one restart
                // scheduled.
                live.retryHandler.removeCallbacksAndMessages(null)
                live.retryHandler.postDelayed({

                    live.restartPlayback()

                }, delay)
            }
            else -> Unit


        }
    }


    override fun onError(mp: IMediaPlayer?, what: Int, extra: Int): Boolean {

        live.binding.playError.text=  "Stream Offline "
        live.binding.playError.visibility=View.VISIBLE
        live.releaseIjkPlayer()


        // Returning true reports the error as handled.
        return true
    }
}
