package app.guide.ui

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/** Scrolls [position] to about the vertical centre of the list once it has a height.
 *  Mode 0 accounts for the first child's height; other modes use a fixed offset. */
internal class ScrollToPositionTask(
    private val recyclerView: RecyclerView,
    private val layoutManager: LinearLayoutManager,
    private val position: Int,
    private val mode: Int,
) : Runnable {
    override fun run() {
        if (mode != 0) {
            val h = recyclerView.height
            // Before layout the height is zero, so the task does nothing and does not reschedule
            // itself.
            if (h <= 0) return
            // Height 1000 places the row's top at 450 pixels.
            layoutManager.scrollToPositionWithOffset(position, h / 2 - 50)
        } else {
            val h = recyclerView.height
            if (h <= 0) return
            val child = recyclerView.getChildAt(0)
            // Height 1000 with a 120-pixel first child gives offset 440.
            layoutManager.scrollToPositionWithOffset(position, h / 2 - (child?.height ?: 0) / 2)
        }
    }
}
