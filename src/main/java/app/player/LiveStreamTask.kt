/*
 * Plays a stream on the portal live screen. Mode 0 first posts player state 2, marks the category
 * adapter focused and moves focus to the stream list, then selects streamIndex there with its
 * marker shown. In that mode a null stream skips playback.
 */
package app.player

import app.channels.CategoryAdapter
import app.channels.LiveStreamAdapter2
import com.tv.qsmart.model.LiveStream
import com.tv.qsmart.screen.live.PortalLive

class LiveStreamTask(
    val live: PortalLive,
    val stream: LiveStream?,
    val mode: Int
) : Runnable {
    override fun run() {

        if (mode == 0) {

            live.baseViewModel.playerState.postValue(2)

            val categoryAdapter = live.binding.lvCategory.adapter as? CategoryAdapter
            if (categoryAdapter != null) {
                categoryAdapter.focused = true
                categoryAdapter.notifyDataSetChanged()
            }

            val streamAdapter = live.binding.lvStream.adapter as? LiveStreamAdapter2
            // Selection is turned off before focus moves. Then both the selected and the focused
            // position follow streamIndex.
            streamAdapter?.setSelectionActive(false)
            live.binding.lvStream.requestFocus()
            streamAdapter?.setSelectedPosition(live.streamIndex)
            streamAdapter?.setFocusedPosition(live.streamIndex)
            streamAdapter?.setMarkerVisible(true)

            if (stream != null) {
                live.playStream(stream)
            }
        } else {

            // Any other mode needs a non-null stream; a null one throws NullPointerException.
            live.playStream(stream!!)
        }
    }
}
