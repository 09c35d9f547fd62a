package app.movieinfo.callbacks

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.tv.qsmart.screen.movieinfo.MovieInfo

/**
 * Runnables for RecyclerView focus/scroll operations
 * - kind=0: scroll the watch section to the item at position
 * - else: focus the item at position
 */
class RecyclerScrollFocusTask(val recyclerView: RecyclerView, val position: Int, val info: MovieInfo, val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                val view = recyclerView.findViewHolderForAdapterPosition(position)
                // Falls back to the list itself when the lookup returns null, so the watch section
                // still scrolls.
                val target: View = view?.itemView ?: recyclerView
                info.scrollToView(target, info.binding.sectionWatch)
                info.scrollToPosition(position, recyclerView)
            }
            else -> {
                val view = recyclerView.findViewHolderForAdapterPosition(position)
                // Unlike kind 0, there is no fallback: a null lookup skips focus but still
                // scrolls.
                view?.itemView?.requestFocus()
                info.scrollToPosition(position, recyclerView)
            }
        }
    }
}
