/*
 * Smooth-scrolls so the target child ends up centred in the layout instead of edge-aligned, at a
 * fixed per-pixel speed.
 */
package com.tv.qsmart.screen.series

import android.content.Context
import android.util.DisplayMetrics
import androidx.recyclerview.widget.LinearSmoothScroller

class CenteringScroller(context: Context?) : LinearSmoothScroller(context) {
    override fun calculateDtToFit(
        childStart: Int,
        childEnd: Int,
        layoutStart: Int,
        layoutEnd: Int,
        snapPreference: Int
    ): Int {
        // The result is the layout midpoint minus the child midpoint, and snapPreference is
        // ignored; for example, layout 0..1000 and child 100..300 give 500 - 200 = 300.
        return (layoutStart + (layoutEnd - layoutStart) / 2) - (childStart + (childEnd - childStart) / 2)
    }

    override fun getHorizontalSnapPreference(): Int {
        return SNAP_TO_ANY
    }

    override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
        // This is milliseconds per pixel scaled by density; at 320 dpi, 15 / 320 is about 0.047 ms
        // per pixel.
        return 15f / displayMetrics.densityDpi
    }
}
