/*
 * Reacts to focus on one EPG row. Gaining focus adds a selector foreground, scales the view to
 * 105% over 150 ms and turns the title and description white. Losing focus reverses the scale and
 * clears the foreground.
 */
package app.epg

import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.android.material.card.MaterialCardView
import com.tv.qsmart.R
import com.tv.qsmart.model.EpgData

// Highlights and scales an EPG item while it has focus.
class EpgFocusListener(
    val holder: EpgAdapter.EpgViewHolder,
    val epg: EpgData,
    val selectedId: String?
) : View.OnFocusChangeListener {

    override fun onFocusChange(v: View, hasFocus: Boolean) {
        with(holder.binding) {
            if (hasFocus) {
                (root as MaterialCardView).foreground = ContextCompat.getDrawable(v.context, R.drawable.series_selector)
                v.animate().scaleX(1.05f).scaleY(1.05f).setDuration(150).start()
                (titleText as TextView).setTextColor(Color.WHITE)
                (lock as TextView).setTextColor(Color.WHITE)
            } else {
                (root as MaterialCardView).foreground = null
                v.animate().scaleX(1.0f).scaleY(1.0f).setDuration(150).start()
                // Colors are reset only for rows other than the one selected at bind time, so the
                // selected row keeps its highlight after focus leaves.
                if (epg.id != selectedId) {
                    (titleText as TextView).setTextColor(Color.LTGRAY)
                    (lock as TextView).setTextColor(ContextCompat.getColor(root.context, R.color.light_gray))
                }
            }
        }
    }
}
