package com.tv.qsmart.screen.movie

import android.content.Context
import android.util.DisplayMetrics

import androidx.recyclerview.widget.LinearSmoothScroller

/**
 * A custom [LinearSmoothScroller] that centers target views within the RecyclerView.
 *
 * @param context Context used to initialize the scroller.
 */
class CenterSmoothScroller(context: Context) : LinearSmoothScroller(context) {

    /**
     * SNAP_TO_ANY is returned, but calculateDtToFit below ignores snapPreference and always
     * centers.
     */
    override fun getVerticalSnapPreference(): Int = SNAP_TO_ANY

    /**
     * Adjusts the scroll speed per pixel for smoother animation.
     *
     * @param displayMetrics Display metrics used to compute scroll speed.
     * @return Custom speed value for smoother scrolling.
     */
    override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
        // Milliseconds per pixel; a smaller value scrolls faster. At 320 dpi this gives about
        // 0.047 ms per pixel.
        return 15f / displayMetrics.densityDpi
    }

    /**
     * Calculates the offset required to center the target view in the RecyclerView box.
     *
     * @param viewStart The top/left coordinate of the target view.
     * @param viewEnd The bottom/right coordinate of the target view.
     * @param boxStart The start of the visible RecyclerView box.
     * @param boxEnd The end of the visible RecyclerView box.
     * @param snapPreference The snap preference (start, end, or any).
     * @return The pixel distance to scroll in order to center the view.
     */
    override fun calculateDtToFit(
        viewStart: Int, viewEnd: Int,
        boxStart: Int, boxEnd: Int,
        snapPreference: Int
    ): Int {
        // Example: box 0..1000 and view 100..300 give centers 500 and 200, so dt is 300. Integer
        // division rounds odd widths down.
        val boxCenter = (boxEnd - boxStart) / 2 + boxStart
        val viewCenter = (viewEnd - viewStart) / 2 + viewStart
        return boxCenter - viewCenter
    }
}
