/*
 * Forwards each animation frame to one of four targets chosen by kind, casting target to match.
 * Kinds 0, 2 and 3 read animatedValue as a Float, and kind 1 uses animatedFraction.
 */
package ui.animation

import android.animation.ValueAnimator
import androidx.drawerlayout.widget.DrawerLayout
import anim.InterpolationUtils
import app.focus.FadeViewDelegate
import com.tv.qsmart.screen.guide.EpgGridView
import drawer.DrawerScrim
import graphics.ColorUtils

class AnimatorUpdateHandler(val target: Any, val kind: Int) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
        when (kind) {
            0 -> with(target as AlphaFader) {
                val alpha = valueAnimator.animatedValue as Float
                // Scales the 0..1 value to 0..255, so 0.5 gives 127, and keeps the raw value in
                // fadeFraction.
                fadeTarget.setAlpha((255f * alpha).toInt())
                fadeFraction = alpha
            }
            // The scrim alpha is derived from animatedFraction through InterpolationUtils.lerp.
            1 -> (target as DrawerLayout).setScrimColor(ColorUtils.withAlpha(-1728053248, InterpolationUtils.lerp(valueAnimator.animatedFraction, DrawerScrim.scrimAlpha, 0)))
            2 -> (target as FadeViewDelegate).fadeView.alpha = valueAnimator.animatedValue as Float
            else -> {
                val view = target as EpgGridView
                view.animationValue = valueAnimator.animatedValue as Float
                // invalidate makes the grid redraw with the new value.
                view.invalidate()
            }
        }
    }
}
