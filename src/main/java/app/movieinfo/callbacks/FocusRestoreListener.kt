package app.movieinfo.callbacks

import android.view.ViewTreeObserver
import androidx.recyclerview.widget.RecyclerView
import com.tv.qsmart.screen.movieinfo.MovieInfo

/**
 * One-shot layout listener for the Xtream details list: once the list has been laid out, focus
 * goes back to the item at position (RecyclerFocusTask kind 0).
 */
class FocusRestoreListener(
    private val recyclerView: RecyclerView,
    private val position: Int,
    private val info: MovieInfo
) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        recyclerView.viewTreeObserver.removeOnGlobalLayoutListener(this)
        recyclerView.post(RecyclerFocusTask(recyclerView, position, info, 0))
    }
}
