package listeners

import android.view.View
import com.tv.qsmart.R

/** Focus highlight for list rows; kind 1 (episode rows) puts the selector behind the focused row. */
class FocusChangeListener(private val kind: Int) : View.OnFocusChangeListener {
    override fun onFocusChange(view: View, hasFocus: Boolean) {
        if (kind == 1) {
            view.setBackgroundResource(if (hasFocus) R.drawable.series_selector else android.R.color.transparent)
        }
    }
}
