/*
 * Installs a new SectionFocusListener, built from the view, the list and the PortalMovieInfo, on
 * each child as it is attached. Detaching does nothing, so the listener stays until the next
 * attach replaces it.
 */
package com.tv.qsmart.screen.movieinfo

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import app.movieinfo.callbacks.SectionFocusListener

class PortalMovieInfoAttachListener(
    val recyclerView: RecyclerView,
    val info: PortalMovieInfo
) : RecyclerView.OnChildAttachStateChangeListener {

    override fun onChildViewAttachedToWindow(v: View) {
        v.onFocusChangeListener = SectionFocusListener(v, recyclerView, info)
    }

    override fun onChildViewDetachedFromWindow(v: View) {}

}
