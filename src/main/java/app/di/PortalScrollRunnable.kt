/*
 * Scrolls a PortalSeriesInfo row to an adapter position, with focus handling chosen by kind: kind
 * 0 only scrolls, kind 1 focuses the item or else the list, and any other kind focuses the item
 * only if it is laid out.
 */
package app.di

import androidx.recyclerview.widget.RecyclerView
import com.tv.qsmart.screen.seriesinfo.PortalSeriesInfo

internal class PortalScrollRunnable(private val recyclerView: RecyclerView, private val position: Int, private val seriesInfo: PortalSeriesInfo,
    private val kind: Int
) : Runnable {
    /**
     * This secondary constructor takes the position before the list and fixes kind to 0, so it
     * only scrolls.
     */
    constructor(position: Int, recyclerView: RecyclerView, seriesInfo: PortalSeriesInfo) : this(recyclerView, position, seriesInfo, 0)

    override fun run() {
        when (kind) {
            0 -> seriesInfo.scrollRowToPosition(position, recyclerView)
            1 -> {
                // Focus the item if it is laid out, otherwise the list
                val holder = recyclerView.findViewHolderForAdapterPosition(position)
                if (holder != null) {
                    holder.itemView.requestFocus()
                } else {
                    recyclerView.requestFocus()
                }
                seriesInfo.scrollRowToPosition(position, recyclerView)
            }
            else -> {
                recyclerView.findViewHolderForAdapterPosition(position)?.itemView?.requestFocus()
                seriesInfo.scrollRowToPosition(position, recyclerView)
            }
        }
    }
}
