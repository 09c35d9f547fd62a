/*
 * Switches a backspace button to the dark icon on the selector background while it has focus, and
 * back to the normal icon on the main rounded background when it loses focus. The view is cast to
 * ImageButton; backspaceButton only supplies the context used to load drawables.
 */
package app.ui.listeners

import android.view.View
import android.widget.ImageButton
import com.tv.qsmart.R
import androidx.core.content.ContextCompat

class BackspaceFocusListener(val backspaceButton: ImageButton) : View.OnFocusChangeListener {
    override fun onFocusChange(view: View, hasFocus: Boolean) {
        val imageView = view as ImageButton

        if (hasFocus) {
            imageView.setImageResource(R.drawable.baseline_backspace_24_black)
            imageView.background = ContextCompat.getDrawable(backspaceButton.context, R.drawable.round_corner_selector)
        } else {
            imageView.setImageResource(R.drawable.baseline_backspace_24)
            imageView.background = ContextCompat.getDrawable(backspaceButton.context, R.drawable.rounded_main_background)
        }
    }
}
