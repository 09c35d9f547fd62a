package ui.action

import android.content.Context
import android.graphics.Typeface
import androidx.annotation.FontRes
import androidx.core.content.res.ResourcesCompat

/**
 * Loads the bundled fonts (res/font) for adapters that switch typeface by state.
 */
object FontUtils {
    @JvmStatic
    fun getFont(context: Context, @FontRes id: Int): Typeface? = ResourcesCompat.getFont(context, id)
}
