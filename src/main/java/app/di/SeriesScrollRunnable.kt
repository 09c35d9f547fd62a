/*
 * Brings a SeriesInfo row item into view and focus, then aligns it with scrollRowToPosition; kind
 * 0 first jumps the list to the position, and other kinds fall back to focusing the list.
 */
package app.di

import androidx.recyclerview.widget.RecyclerView
import com.tv.qsmart.screen.seriesinfo.SeriesInfo

internal class SeriesScrollRunnable(private val recyclerView: RecyclerView, private val position: Int, private val seriesInfo: SeriesInfo,
    private val kind: Int
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                recyclerView.scrollToPosition(position)
                // With kind 0, a missing holder leaves focus unchanged rather than moving it to
                // the list.
                recyclerView.findViewHolderForAdapterPosition(position)?.itemView?.requestFocus()
                seriesInfo.scrollRowToPosition(position, recyclerView)
            }
            else -> {
                // Focus the item if it is laid out, otherwise the list
                val holder = recyclerView.findViewHolderForAdapterPosition(position)
                if (holder != null) {
                    holder.itemView.requestFocus()
                } else {
                    recyclerView.requestFocus()
                }
                seriesInfo.scrollRowToPosition(position, recyclerView)
            }
        }
    }
}
