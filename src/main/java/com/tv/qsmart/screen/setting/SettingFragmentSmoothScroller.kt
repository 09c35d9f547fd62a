/*
 * Smooth scroller that moves a child until its center meets the center of the box, at a fixed high
 * speed.
 */
package com.tv.qsmart.screen.setting

import android.content.Context
import android.util.DisplayMetrics
import androidx.recyclerview.widget.LinearSmoothScroller

class SettingFragmentSmoothScroller(
    context: Context
) : LinearSmoothScroller(context) {

    override fun getHorizontalSnapPreference(): Int {
        return SNAP_TO_ANY
    }

    override fun getVerticalSnapPreference(): Int {
        return SNAP_TO_ANY
    }

    override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
        // At 320 dpi each pixel takes 1/320 ms, so a 640-pixel scroll lasts 2 ms.
        return 1f / displayMetrics.densityDpi // 1 ms per inch
    }

    override fun calculateDtToFit(
        viewStart: Int,
        viewEnd: Int,
        boxStart: Int,
        boxEnd: Int,
        snapPreference: Int
    ): Int {
        // For example, a view spanning 100..200 has its center at 150 and a box spanning 0..1000
        // has its center at 500, so the scroll distance is 350.
        val viewCenter = viewStart + (viewEnd - viewStart) / 2
        val boxCenter = boxStart + (boxEnd - boxStart) / 2
        return boxCenter - viewCenter // centers the child in the box
    }
}
