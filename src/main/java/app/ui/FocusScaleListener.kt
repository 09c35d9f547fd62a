/*
 * Animates a view when its focus changes. It grows to scale and lifts by translationZ when
 * focused, and returns to normal size and zero elevation when focus leaves.
 */
package app.ui

import android.view.View
import android.view.ViewGroup

internal class FocusScaleListener(
    private val scale: Float,
    private val translationZ: Float,
    private val durationMillis: Long,
    private val view: ViewGroup,
) : View.OnFocusChangeListener {
    override fun onFocusChange(focusedView: View, hasFocus: Boolean) {
        // translationZ is given in dp and multiplied by the display density, so 4 at density 2
        // gives 8 px. The view field is used only to reach resources.
        focusedView.animate()
            .scaleX(if (hasFocus) scale else 1f)
            .scaleY(if (hasFocus) scale else 1f)
            .translationZ(if (hasFocus) translationZ * view.resources.displayMetrics.density else 0f)
            .setDuration(durationMillis)
            .start()
    }
}
