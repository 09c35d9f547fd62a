package app.guide.ui

import android.animation.ValueAnimator
import com.tv.qsmart.screen.guide.EpgGridView

/**
 * Passes each animated value to [apply] and redraws the grid.
 */
internal class GridAnimationListener(
    private val apply: (Float) -> Unit,
    private val grid: EpgGridView,
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animator: ValueAnimator) {
        // The cast assumes a float animator; an int-valued animator would throw ClassCastException
        // here.
        apply(animator.animatedValue as Float)
        grid.invalidate()
    }
}
