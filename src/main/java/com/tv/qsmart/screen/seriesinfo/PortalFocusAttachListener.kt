/*
 * Gives every child view that the RecyclerView attaches a SectionFocusListener2 tied to this list
 * and the PortalSeriesInfo, passing 1 as its last argument; detaching a child changes nothing.
 */
package com.tv.qsmart.screen.seriesinfo

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.movieinfo.callbacks.SectionFocusListener2

class PortalFocusAttachListener(
    private val recyclerView: RecyclerView,
    private val info: PortalSeriesInfo
) : RecyclerView.OnChildAttachStateChangeListener {

    override fun onChildViewAttachedToWindow(v: View) {
        v.onFocusChangeListener = SectionFocusListener2(v, recyclerView, info, 1)
    }

    override fun onChildViewDetachedFromWindow(v: View) {
        // no-op
    }
}
