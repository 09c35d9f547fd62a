package app.movieinfo.callbacks

import android.view.ViewTreeObserver
import androidx.recyclerview.widget.RecyclerView
import com.tv.qsmart.screen.movieinfo.PortalMovieInfo

/**
 * One-shot layout listener for the portal details list: once the list has been laid out it scrolls
 * to the stored position, centres it and gives that item focus.
 */
class ScrollToPositionListener(
    private val position: Int,
    private val recyclerView: RecyclerView,
    private val info: PortalMovieInfo
) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        recyclerView.viewTreeObserver.removeOnGlobalLayoutListener(this)
        recyclerView.scrollToPosition(position)
        recyclerView.post {
            info.scrollMainListToSelected()
            recyclerView.findViewHolderForAdapterPosition(position)?.itemView?.requestFocus()
        }
    }
}
