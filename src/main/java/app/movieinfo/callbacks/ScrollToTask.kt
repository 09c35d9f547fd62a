/*
 * Runnable that jumps a NestedScrollView to firstY and then moves it to secondY, animating only
 * when the two positions differ by more than 20 pixels. All three kinds run identical steps and
 * differ only in which screen posted them.
 */
package app.movieinfo.callbacks

import android.animation.ObjectAnimator
import android.view.animation.DecelerateInterpolator
import androidx.core.widget.NestedScrollView

/**
 * NestedScrollView auto-scroll animations
 * - kind=0: MovieInfo
 * - kind=1: PortalMovieInfo
 * - else: PortalSeriesInfo
 */
class ScrollToTask(val scrollView: NestedScrollView, val firstY: Int, val secondY: Int, val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            0 -> { // MovieInfo
                // Jumping first makes the move always start from firstY, whatever the current
                // scroll position is.
                scrollView.scrollTo(0, firstY)
                if (Math.abs(firstY - secondY) > 20) {
                    // Animates scrollY over 400 ms with deceleration; for example, firstY 0 and
                    // secondY 500 animate, while 0 and 15 take the direct jump in the else branch.
                    val animator = ObjectAnimator.ofInt(scrollView, "scrollY", secondY)
                    animator.duration = 400
                    animator.interpolator = DecelerateInterpolator()
                    animator.start()
                } else {
                    scrollView.scrollTo(0, secondY)
                }
            }
            1 -> { // PortalMovieInfo
                scrollView.scrollTo(0, firstY)
                if (Math.abs(firstY - secondY) > 20) {
                    val animator = ObjectAnimator.ofInt(scrollView, "scrollY", secondY)
                    animator.duration = 400
                    animator.interpolator = DecelerateInterpolator()
                    animator.start()
                } else {
                    scrollView.scrollTo(0, secondY)
                }
            }
            else -> { // PortalSeriesInfo
                scrollView.scrollTo(0, firstY)
                if (Math.abs(firstY - secondY) > 20) {
                    val animator = ObjectAnimator.ofInt(scrollView, "scrollY", secondY)
                    animator.duration = 400
                    animator.interpolator = DecelerateInterpolator()
                    animator.start()
                } else {
                    scrollView.scrollTo(0, secondY)
                }
            }
        }
    }
}
