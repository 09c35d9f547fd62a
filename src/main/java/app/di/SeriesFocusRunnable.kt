/*
 * Scrolls a SeriesInfo row to an adapter position, first focusing the item when kind is not 1 and
 * its view holder is laid out.
 */
package app.di

import androidx.recyclerview.widget.RecyclerView
import com.tv.qsmart.screen.seriesinfo.SeriesInfo

internal class SeriesFocusRunnable(private val recyclerView: RecyclerView, private val position: Int, private val seriesInfo: SeriesInfo,
    private val kind: Int
) : Runnable {
    /**
     * This secondary constructor swaps the argument order and fixes kind to 1, the scroll-only
     * case.
     */
    constructor(position: Int, recyclerView: RecyclerView, seriesInfo: SeriesInfo) : this(recyclerView, position, seriesInfo, 1)

    override fun run() {
        when (kind) {
            0 -> {
                // A null holder means the item is not laid out, and focus then stays where it is.
                val holder = recyclerView.findViewHolderForAdapterPosition(position)
                if (holder != null) {
                    holder.itemView.requestFocus()
                }
                seriesInfo.scrollRowToPosition(position, recyclerView)
            }
            // Focus is already moved; just scroll to position precisely
            1 -> seriesInfo.scrollRowToPosition(position, recyclerView)
            else -> {
                recyclerView.findViewHolderForAdapterPosition(position)?.itemView?.requestFocus()
                seriesInfo.scrollRowToPosition(position, recyclerView)
            }
        }
    }
}
