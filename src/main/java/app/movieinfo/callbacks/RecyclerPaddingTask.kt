/*
 * Runnable that sets a RecyclerView's end padding to half the space left beside its first child,
 * so the last item can scroll to the center. Every kind runs the same steps, and the kind only
 * records which screen posted it. It reads child and list widths, so it has an effect only after
 * layout; while the list has no children, or the child width is zero, it changes nothing.
 */
package app.movieinfo.callbacks

import androidx.recyclerview.widget.RecyclerView

/**
 * RecyclerView end padding so the last item can be centered
 * - kind=0: MovieInfo
 * - kind=1: PortalMovieInfo
 * - kind=2: PortalSeriesInfo
 * - else: SeriesInfo
 */
class RecyclerPaddingTask(val kind: Int, val recyclerView: RecyclerView) : Runnable {
    override fun run() {
        when (kind) {
            0 -> { // MovieInfo
                // With no children, for example before the first layout pass, the padding is left
                // as it is.
                if (recyclerView.childCount > 0) {
                    val child = recyclerView.getChildAt(0)
                    // Uses measuredWidth and falls back to width when the measured value is not
                    // positive; a null child gives 0, which skips the padding.
                    val childWidth = if (child != null) (if (child.measuredWidth > 0) child.measuredWidth else child.width) else 0
                    if (childWidth > 0) {
                        // Example: a list 1000 wide and an item 300 wide give (1000 - 300) / 2 =
                        // 350 of end padding; an item wider than the list gives a negative value,
                        // which is clamped to 0 below.
                        val padding = (recyclerView.width - childWidth) / 2
                        // Only the end padding changes while start, top and bottom are kept; the
                        // relative form puts the end padding on the left in right-to-left layouts.
                        recyclerView.setPaddingRelative(
                            recyclerView.paddingStart,
                            recyclerView.paddingTop,
                            if (padding < 0) 0 else padding,
                            recyclerView.paddingBottom
                        )
                        // Without these two settings, items scrolled into the padding area or
                        // drawn past their bounds would be clipped.
                        recyclerView.clipToPadding = false
                        recyclerView.clipChildren = false
                    }
                }
            }
            // Same computation as kind 0.
            1 -> { // PortalMovieInfo
                if (recyclerView.childCount > 0) {
                    val child = recyclerView.getChildAt(0)
                    val childWidth = if (child != null) (if (child.measuredWidth > 0) child.measuredWidth else child.width) else 0
                    if (childWidth > 0) {
                        val padding = (recyclerView.width - childWidth) / 2
                        recyclerView.setPaddingRelative(
                            recyclerView.paddingStart,
                            recyclerView.paddingTop,
                            if (padding < 0) 0 else padding,
                            recyclerView.paddingBottom
                        )
                        recyclerView.clipToPadding = false
                        recyclerView.clipChildren = false
                    }
                }
            }
            // Same computation as kind 0.
            2 -> { // PortalSeriesInfo
                if (recyclerView.childCount > 0) {
                    val child = recyclerView.getChildAt(0)
                    val childWidth = if (child != null) (if (child.measuredWidth > 0) child.measuredWidth else child.width) else 0
                    if (childWidth > 0) {
                        val padding = (recyclerView.width - childWidth) / 2
                        recyclerView.setPaddingRelative(
                            recyclerView.paddingStart,
                            recyclerView.paddingTop,
                            if (padding < 0) 0 else padding,
                            recyclerView.paddingBottom
                        )
                        recyclerView.clipToPadding = false
                        recyclerView.clipChildren = false
                    }
                }
            }
            else -> { // SeriesInfo
                // Same computation as kind 0.
                if (recyclerView.childCount > 0) {
                    val child = recyclerView.getChildAt(0)
                    val childWidth = if (child != null) (if (child.measuredWidth > 0) child.measuredWidth else child.width) else 0
                    if (childWidth > 0) {
                        val padding = (recyclerView.width - childWidth) / 2
                        recyclerView.setPaddingRelative(
                            recyclerView.paddingStart,
                            recyclerView.paddingTop,
                            if (padding < 0) 0 else padding,
                            recyclerView.paddingBottom
                        )
                        recyclerView.clipToPadding = false
                        recyclerView.clipChildren = false
                    }
                }
            }
        }
    }
}
