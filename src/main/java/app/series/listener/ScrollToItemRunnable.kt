/*
 * Meant to run after layout: it focuses the row at position in lvStream, or the list itself when
 * that row has no view holder, for example when it is not laid out or is off screen.
 */
package app.series.listener

import com.tv.qsmart.screen.series.PortalSeries

internal class ScrollToItemRunnable(private val series: PortalSeries, private val position: Int) :
    Runnable {
    override fun run() {
        series.apply {
            // Get the ViewHolder for the new item
            val newViewHolder =
                binding.lvStream.findViewHolderForAdapterPosition(position)

            if (newViewHolder?.itemView != null) {
                newViewHolder.itemView.requestFocus()
            } else {
                binding.lvStream.requestFocus()
            }
        }
    }
}
