/*
 * Scrolls a linear RecyclerView so the given position sits in the vertical middle of the viewport,
 * taking the first attached child's height as the item height.
 */
package app.player

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class CenterScrollTask(
    val recyclerView: RecyclerView,
    val layoutManager: LinearLayoutManager,
    val position: Int,
    val mode: Int
) : Runnable {
    override fun run() {

        val centerPosition = position

        val viewportHeight = recyclerView.height
        // Height is 0 before layout, so no scroll happens then instead of one with a meaningless
        // offset.
        if (viewportHeight > 0) {
            val itemHeight = if (recyclerView.childCount > 0) {
                recyclerView.getChildAt(0)?.height ?: 0
            } else 0

            // E.g. a 600 px viewport and 100 px items give offset 250, so the item's centre lands
            // at 300; with no children the item's top lands there.
            val centerOffset = (viewportHeight / 2) - (itemHeight / 2)

            layoutManager.scrollToPositionWithOffset(centerPosition, centerOffset)
        }
    }
}
