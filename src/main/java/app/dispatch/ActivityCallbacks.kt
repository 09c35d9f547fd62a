package app.dispatch

import android.view.View
import com.tv.qsmart.screen.movie_player.MoviePlayerActivity
import org.videolan.libvlc.MediaPlayer

/**
 * libVLC events of the movie player: playing marks it ready and applies the saved position; an
 * error shows the error text.
 */
class ActivityCallbacks(private val activity: MoviePlayerActivity) : MediaPlayer.EventListener {
    override fun onEvent(event: MediaPlayer.Event) {
        when (event.type) {
            MediaPlayer.Event.Playing -> {
                activity.playerReady = true
                activity.binding.playError.visibility = View.GONE
                MoviePlayerActivity.applyPendingSeek(activity)
            }
            MediaPlayer.Event.EncounteredError -> {
                activity.binding.playError.visibility = View.VISIBLE
            }
            else -> Unit
        }
    }
}
