/*
 * Moves a NestedScrollView from fromY to toY, first jumping to fromY so the move always begins at
 * a known offset.
 */
package app.di

import android.animation.ObjectAnimator
import android.view.animation.DecelerateInterpolator
import androidx.core.widget.NestedScrollView

// Animate the Y scroll so it travels visibly between the section positions
internal class SeriesSmoothScrollRunnable(private val scrollView: NestedScrollView, private val fromY: Int, private val toY: Int
) : Runnable {
    override fun run() {
        scrollView.scrollTo(0, fromY)
        // A gap over 20 px, such as 100 to 500, animates for 400 ms; a gap of 10, such as 100 to
        // 110, jumps straight to toY.
        if (Math.abs(fromY - toY) > 20) {
            val animator = ObjectAnimator.ofInt(scrollView, "scrollY", toY)
            animator.duration = 400; animator.interpolator = DecelerateInterpolator()
            animator.start()
        } else {
            scrollView.scrollTo(0, toY)
        }
    }
}
