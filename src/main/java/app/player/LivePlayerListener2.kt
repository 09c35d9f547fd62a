/*
 * Shows playback problems on the live screen: buffering or ready hides the error label, and an
 * error puts its message there; both also hide the splash when the host is MainActivity.
 */
package app.player

import android.view.View
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import com.tv.qsmart.screen.live.PortalLive
import com.tv.qsmart.screen.main.MainActivity

class LivePlayerListener2(val live: PortalLive): Player.Listener {

    override fun onPlaybackStateChanged(state: Int) {
        when (state) {
            Player.STATE_BUFFERING, Player.STATE_READY -> {
                live.binding.playError.visibility = View.GONE
                (live.activity as? MainActivity)?.hideSplash()
            }
        }
    }

    override fun onPlayerError(error: PlaybackException) {
        // A null message leaves the label blank.
        live.binding.playError.text = error.message
        live.binding.playError.visibility = View.VISIBLE
        (live.activity as? MainActivity)?.hideSplash()
    }
}
