package movieplayer

import android.view.View
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.VideoSize
import com.tv.qsmart.screen.movie_player.MoviePlayerActivity

/**
 * ExoPlayer events of the movie player: once ready, the saved position is applied and the error
 * text hidden; a failure shows the error text; the video height gives the resolution badge.
 */
class PlaybackListener(private val activity: MoviePlayerActivity) : Player.Listener {

    override fun onPlaybackStateChanged(playbackState: Int) {
        if (playbackState == Player.STATE_READY) {
            activity.playerReady = true
            activity.binding.playError.visibility = View.GONE
            MoviePlayerActivity.applyPendingSeek(activity)
        }
    }

    override fun onPlayerError(error: PlaybackException) {
        activity.binding.playError.text = error.message ?: error.errorCodeName
        activity.binding.playError.visibility = View.VISIBLE
    }

    override fun onVideoSizeChanged(videoSize: VideoSize) {
        val height = videoSize.height
        activity.binding.tvResolution.text = when {
            height >= 2160 -> "4K"
            height >= 1080 -> "FHD"
            height >= 720 -> "HD"
            height > 0 -> "SD"
            else -> ""
        }
        activity.binding.tvResolution.visibility = if (height > 0) View.VISIBLE else View.GONE
    }
}
