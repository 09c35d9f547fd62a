/*
 * Focus listener for an item view in one of the PortalMovieInfo rows. When the item gains focus,
 * the listener scrolls the row to it, scrolls the vertical page so the item's whole section is
 * visible, and records the selection. The RecyclerView id identifies the row. The id picks the
 * section container and the adapter whose selectedPosition is set. For the media row it also
 * starts a debounced backdrop load through pendingTitle and focusRunnable. On focus loss, only the
 * selected state is cleared.
 */
package app.movieinfo.callbacks

import android.animation.ObjectAnimator
import android.graphics.Rect
import android.view.View
import android.view.animation.DecelerateInterpolator
import androidx.recyclerview.widget.RecyclerView
import com.tv.qsmart.R
import com.tv.qsmart.screen.movieinfo.CastAdapter
import com.tv.qsmart.screen.movieinfo.MediaAdapter
import com.tv.qsmart.screen.movieinfo.PortalMovieInfo
import com.tv.qsmart.screen.movieinfo.TrailerAdapter
import kotlin.math.abs

class SectionFocusListener(
    private val view: View,
    private val recyclerView: RecyclerView,
    private val movieInfo: PortalMovieInfo
) : View.OnFocusChangeListener {

    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        view.isSelected = hasFocus

        if (hasFocus) {
            val adapterPosition = recyclerView.getChildAdapterPosition(view)

            // -1 is RecyclerView.NO_POSITION, returned when the view has no adapter position, so
            // nothing more runs.
            if (adapterPosition != -1) {
                movieInfo.scrollRowToPosition(adapterPosition, recyclerView)

                val container = when (recyclerView.id) {
                    R.id.rv -> movieInfo.binding.sectionWatch
                    R.id.rv_media -> movieInfo.binding.sectionMedia
                    R.id.rv_trailers -> movieInfo.binding.sectionTrailers
                    R.id.rv_cast -> movieInfo.binding.sectionCast
                    else -> view
                }

                // Scroll the focused section into view, keeping a margin at the edges
                if (!movieInfo.isHorizontalNav) {
                    val scrollView = movieInfo.binding.nestedScrollView
                    val offset = 40
                    val rect = Rect()
                    container.getDrawingRect(rect)
                    // Maps the container's bounds into the coordinates of binding.scrolling. The
                    // container must be a descendant of binding.scrolling, or this call throws.
                    movieInfo.binding.scrolling.offsetDescendantRectToMyCoords(container, rect)

                    val top = rect.top
                    val bottom = rect.bottom
                    val scrollHeight = scrollView.height
                    val currentScroll = scrollView.scrollY
                    // Example with scrollHeight 1000, scrollY 500 and offset 40: top 520 is below
                    // 540, so the target is 480. Bottom 1480 is past 1460, so the target is 520.
                    // Otherwise -1 means the section already fits.
                    val targetScroll = when {
                        top < currentScroll + offset -> (top - offset).coerceAtLeast(0)
                        bottom > currentScroll + scrollHeight - offset -> bottom - scrollHeight + offset
                        else -> -1
                    }

                    // Moves of 20 pixels or less are not animated.
                    if (targetScroll != -1 && abs(currentScroll - targetScroll) > 20) {
                        ObjectAnimator.ofInt(scrollView, "scrollY", targetScroll).apply {
                            duration = 400
                            interpolator = DecelerateInterpolator()
                        }.start()
                    }
                }

                if (recyclerView.id == R.id.rv_media) {
                    (recyclerView.adapter as? MediaAdapter)?.selectedPosition = adapterPosition
                }
                if (recyclerView.id == R.id.rv_trailers) {
                    (recyclerView.adapter as? TrailerAdapter)?.selectedPosition = adapterPosition
                    movieInfo.trailerIndex = adapterPosition
                }
                if (recyclerView.id == R.id.rv_cast) {
                    (recyclerView.adapter as? CastAdapter)?.selectedPosition = adapterPosition
                }

                if (recyclerView.id == R.id.rv_media) {
                    // getOrNull yields null past the end of the list, so no load is scheduled.
                    val media = movieInfo.castMembers.getOrNull(adapterPosition) as MediaAdapter.Media2?
                    media?.profile?.let { profile ->
                        movieInfo.pendingTitle = profile

                        movieInfo.mainHandler.apply {
                            // Removing before posting restarts the 250 ms delay, so rapid focus
                            // moves run focusRunnable once, after the last move.
                            removeCallbacks(movieInfo.focusRunnable)
                            postDelayed(movieInfo.focusRunnable, 250)
                        }
                    }
                }
            }
        }
    }
}
