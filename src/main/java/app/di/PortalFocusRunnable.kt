/*
 * Moves focus to a row item and scrolls the row on a PortalSeriesInfo screen; kind 0 focuses the
 * item only if its holder is laid out, and any other kind scrolls the watch section toward the
 * item before scrolling the row.
 */
package app.di

import androidx.recyclerview.widget.RecyclerView
import com.tv.qsmart.screen.seriesinfo.PortalSeriesInfo

internal class PortalFocusRunnable(private val recyclerView: RecyclerView, private val position: Int, private val seriesInfo: PortalSeriesInfo,
    private val kind: Int
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                recyclerView.findViewHolderForAdapterPosition(position)?.itemView?.requestFocus()
                // The row scroll still runs when no holder was found to focus.
                seriesInfo.scrollRowToPosition(position, recyclerView)
            }
            else -> {
                // Fall back to the list itself when the item is not laid out yet
                val itemView = recyclerView.findViewHolderForAdapterPosition(position)?.itemView ?: recyclerView
                seriesInfo.scrollToFocus(itemView, seriesInfo.binding.sectionWatch)
                seriesInfo.scrollRowToPosition(position, recyclerView)
            }
        }
    }
}
