/*
 * libVLC event listener that hides the main activity's splash on any player event. It does nothing
 * when the screen is not hosted by MainActivity.
 */
package app.player

import com.tv.qsmart.screen.live.PortalLive
import com.tv.qsmart.screen.main.MainActivity
import org.videolan.libvlc.MediaPlayer

class LiveMediaListener(
    private val live: PortalLive
) : MediaPlayer.EventListener {
    override fun onEvent(event: MediaPlayer.Event) {

        (live.activity as? MainActivity)?.hideSplash()
    }
}
