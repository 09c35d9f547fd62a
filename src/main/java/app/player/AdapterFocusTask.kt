/*
 * Re-applies the stream adapter's current selected position, then moves focus to the portal stream
 * list only when focusAfter is true.
 */
package app.player

import app.channels.LiveStreamAdapter2
import com.tv.qsmart.screen.live.PortalLive

class AdapterFocusTask(
    private val adapter: LiveStreamAdapter2,
    private val focusAfter: Boolean,
    private val live: PortalLive
) : Runnable {
    override fun run() {

        adapter.setSelectedPosition(adapter.selectedPosition)

        if (focusAfter) {
            live.binding.lvStream.requestFocus()
        }
    }
}
