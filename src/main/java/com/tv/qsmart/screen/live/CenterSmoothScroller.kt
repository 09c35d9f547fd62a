/*
 * Smooth scroller for a RecyclerView that brings the target item to the middle of the list instead
 * of aligning it to an edge.
 */
package com.tv.qsmart.screen.live

import android.content.Context
import android.util.DisplayMetrics
import androidx.recyclerview.widget.LinearSmoothScroller

class CenterSmoothScroller(context: Context) : LinearSmoothScroller(context) {

    override fun getVerticalSnapPreference(): Int = SNAP_TO_ANY
    /**
     * Speed is 1/densityDpi milliseconds per pixel; at 320 dpi one pixel takes about 0.003 ms.
     */
    override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float = 1f / (displayMetrics.densityDpi)

    /**
     * Returns box centre minus view centre and ignores snapPreference; for box 0..1000 and view
     * 100..200 that is 500 - 150 = 350.
     */
    override fun calculateDtToFit(
        viewStart: Int, viewEnd: Int,
        boxStart: Int, boxEnd: Int,
        snapPreference: Int
    ): Int = (boxStart + (boxEnd - boxStart) / 2) -
        (viewStart + (viewEnd - viewStart) / 2)
}
