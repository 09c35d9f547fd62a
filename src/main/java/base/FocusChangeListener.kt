package base

import android.view.View

/**
 * Grows a focused control a little so the D-pad focus is easy to see; [mode] 0 is the button
 * size step, any other value a smaller one for dense rows.
 */
class FocusChangeListener(private val mode: Int) : View.OnFocusChangeListener {
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        val scale = if (!hasFocus) 1f else if (mode == 0) 1.08f else 1.04f
        v.animate().scaleX(scale).scaleY(scale).setDuration(120).start()
    }
}
