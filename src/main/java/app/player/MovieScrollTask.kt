/*
 * Scrolls a RecyclerView to put one position near its vertical middle. Mode 0 derives the offset
 * from the first attached child's height. Any other mode uses half the viewport height minus 50.
 */
package app.player

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class MovieScrollTask(
    val recyclerView: RecyclerView,
    val layoutManager: LinearLayoutManager,
    val position: Int,
    val mode: Int
) : Runnable {
    override fun run() {


        when (mode) {
            0 -> {
                val viewportHeight = recyclerView.height
                if (viewportHeight > 0) {
                    val itemHeight = if (recyclerView.childCount > 0)
                        recyclerView.getChildAt(0)?.height ?: 0
                    else 0

                    // E.g. a 600 px viewport and 100 px items give offset 250, centring the item
                    // at 300.
                    val centerOffset = (viewportHeight / 2) - (itemHeight / 2)
                    layoutManager.scrollToPositionWithOffset(position, centerOffset)
                }
            }

            else -> {
                val defaultHeight = recyclerView.height
                // E.g. a 600 px viewport gives offset 250 whatever the item height. A height of 0,
                // before layout, skips the scroll.
                if (defaultHeight > 0) {

                    layoutManager.scrollToPositionWithOffset(position, defaultHeight / 2 - 50)
                }
            }
        }
    }
}
