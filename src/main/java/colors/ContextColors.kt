package colors

import android.content.Context
import androidx.core.content.ContextCompat
import com.tv.qsmart.R

/**
 * Theme colours the Game Day cards read at bind time.
 */
object ContextColors {
    @JvmStatic
    fun mutedTextColor(context: Context): Int = ContextCompat.getColor(context, R.color.light_gray)
}
