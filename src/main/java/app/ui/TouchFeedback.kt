package app.ui

import android.view.View

/**
 * Focus feedback for TV cards: the focused card grows by [scale] and rises by liftDp, and goes
 * back when focus leaves.
 */
object TouchFeedback {
    @JvmStatic
    fun attach(view: View, scale: Float, liftDp: Float) {
        val lift = liftDp * view.resources.displayMetrics.density
        view.setOnFocusChangeListener { v, hasFocus ->
            v.animate()
                .scaleX(if (hasFocus) scale else 1f)
                .scaleY(if (hasFocus) scale else 1f)
                .translationZ(if (hasFocus) lift else 0f)
                .setDuration(120)
                .start()
        }
    }
}
