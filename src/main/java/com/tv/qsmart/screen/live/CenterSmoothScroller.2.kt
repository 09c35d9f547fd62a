/*
 * Smooth scroller that lands the target item on the list's center at a fixed speed.
 */
package com.tv.qsmart.screen.live

import android.content.Context
import android.util.DisplayMetrics
import androidx.recyclerview.widget.LinearSmoothScroller

/**
 * A custom SmoothScroller that aligns the target view to the center of the RecyclerView.
 */
class CenterSmoothScroller(context: Context?) : LinearSmoothScroller(context) {
    override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
        // Gives 1/densityDpi ms per pixel, so at 320 dpi a 1000-pixel scroll takes about 3 ms.
        return 1f / displayMetrics.densityDpi
    }

    override fun calculateDtToFit(
        viewStart: Int,
        viewEnd: Int,
        boxStart: Int,
        boxEnd: Int,
        snapPreference: Int
    ): Int {
        // Integer halves are used: view 100..300 has center 200, box 0..1080 has center 540, so
        // 340 is returned.
        val viewCenter = (viewEnd - viewStart) / 2 + viewStart
        val boxCenter = (boxEnd - boxStart) / 2 + boxStart
        return boxCenter - viewCenter
    }

    /**
     * calculateDtToFit ignores the snap preference, so items are centered whatever this returns.
     */
    override fun getVerticalSnapPreference(): Int {
        return SNAP_TO_ANY
    }
}
