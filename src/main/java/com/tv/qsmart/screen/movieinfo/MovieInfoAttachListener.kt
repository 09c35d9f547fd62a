/*
 * Installs a new SectionFocusListener2 on each child view as the RecyclerView attaches it,
 * replacing any earlier focus listener. Detaching does nothing, so a recycled view keeps its
 * listener until it is attached again.
 */
package com.tv.qsmart.screen.movieinfo

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import app.movieinfo.callbacks.SectionFocusListener2

class MovieInfoAttachListener(
    val recyclerView: RecyclerView,
    val info: MovieInfo
) : RecyclerView.OnChildAttachStateChangeListener {

    override fun onChildViewAttachedToWindow(v: View) {
        v.onFocusChangeListener = SectionFocusListener2(v, recyclerView, info, 0)
    }

    override fun onChildViewDetachedFromWindow(v: View) {}

}
