/*
 * Runnable that moves focus to one adapter position in a RecyclerView and then asks
 * PortalMovieInfo to scroll that row to it; the type code picks how focus is obtained.
 */
package app.movieinfo.callbacks

import androidx.recyclerview.widget.RecyclerView
import com.tv.qsmart.screen.movieinfo.PortalMovieInfo

class RecyclerFocusRunnable(
    private val recyclerView: RecyclerView,
    private val position: Int,
    private val info: PortalMovieInfo,
    private val type: Int
) : Runnable {
    override fun run() {
        when (type) {
            0 -> {
                recyclerView.findViewHolderForAdapterPosition(position)?.itemView?.requestFocus()
                info.scrollRowToPosition(position, recyclerView)
            }

            1 -> {
                // scrollToPosition only requests a layout, so the holder lookup right after it can
                // still find nothing.
                recyclerView.scrollToPosition(position)
                recyclerView.findViewHolderForAdapterPosition(position)?.itemView?.requestFocus()
                info.scrollRowToPosition(position, recyclerView)
            }

            else -> {
                // Falls back to focusing the list itself only when no item view is bound; a false
                // result from the item's requestFocus does not trigger it.
                recyclerView.findViewHolderForAdapterPosition(position)?.itemView?.requestFocus()
                    ?: recyclerView.requestFocus()
                info.scrollRowToPosition(position, recyclerView)
            }
        }
    }
}
