/*
 * Runnable that either focuses and then scrolls to a row, or only scrolls to it, through
 * MovieInfo.scrollToPosition. Only the order of the constructor arguments picks the mode, which is
 * fixed at construction.
 */
package app.movieinfo.callbacks

import androidx.recyclerview.widget.RecyclerView
import com.tv.qsmart.screen.movieinfo.MovieInfo

class ItemFocusTask : Runnable {

    private val movieInfo: MovieInfo
    private val position: Int
    private val recyclerView: RecyclerView
    private val actionType: Int

    constructor(recyclerView: RecyclerView, position: Int, movieInfo: MovieInfo) {
        actionType = 0
        this.movieInfo = movieInfo
        this.position = position
        this.recyclerView = recyclerView
    }

    constructor(movieInfo: MovieInfo, recyclerView: RecyclerView, position: Int) {
        actionType = 1
        this.movieInfo = movieInfo
        this.position = position
        this.recyclerView = recyclerView
    }

    override fun run() {
        when (actionType) {
            0 -> {
                // The view holder is null when the row at position is not laid out, so focus is
                // skipped and only the scroll runs.
                recyclerView.findViewHolderForAdapterPosition(position)?.itemView?.requestFocus()
                movieInfo.scrollToPosition(position, recyclerView)
            }
            1 -> movieInfo.scrollToPosition(position, recyclerView)
        }
    }
}
