package app.movieinfo.callbacks

import androidx.recyclerview.widget.RecyclerView
import com.tv.qsmart.screen.movieinfo.MovieInfo

class RecyclerFocusTask(val recyclerView: RecyclerView, val position: Int, val info: MovieInfo, val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            0 -> { // scroll to the position, then focus its item
                recyclerView.scrollToPosition(position)
                val firstView = recyclerView.findViewHolderForAdapterPosition(position)
                // Focus moves only when the lookup returns a holder; otherwise focus stays put.
                firstView?.itemView?.requestFocus()
                // Runs after the focus request, and even when no item was found.
                info.scrollToPosition(position, recyclerView)
            }
            else -> { // focus the item, or the list when it is not laid out
                val view = recyclerView.findViewHolderForAdapterPosition(position)
                if (view != null) view.itemView.requestFocus() else recyclerView.requestFocus()
                info.scrollToPosition(position, recyclerView)
            }
        }
    }
}
