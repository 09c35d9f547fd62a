package com.tv.qsmart.screen.movie

import android.content.Context
import android.util.DisplayMetrics
import androidx.recyclerview.widget.LinearSmoothScroller

/**
 * Smooth scroller that centres the target item in the list.
 */
class CenterSmoothScroller(context: Context) : LinearSmoothScroller(context) {
    /**
     * Has no effect on the result, because calculateDtToFit below ignores snapPreference.
     */
    override fun getVerticalSnapPreference(): Int = SNAP_TO_ANY
    /**
     * Milliseconds per pixel. 1/densityDpi equals one millisecond per inch, so at 320 dpi a 1000
     * px scroll takes about 3 ms.
     */
    override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float =
        1f / displayMetrics.densityDpi
    override fun calculateDtToFit(
        viewStart: Int,
        viewEnd: Int,
        boxStart: Int,
        boxEnd: Int,
        snapPreference: Int,
    ): Int {
        // For example, with box 0–1000 and view 800–1000, the result is 500 − 900 = −400, which
        // moves the view up 400 px to the middle.
        val boxCenter = boxStart + (boxEnd - boxStart) / 2
        val viewCenter = viewStart + (viewEnd - viewStart) / 2
        return boxCenter - viewCenter
    }
}
