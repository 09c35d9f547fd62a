/*
 * Feeds each edit of the watched text field into the filter of the stream list's adapter; the
 * before and after hooks do nothing.
 */
package com.tv.qsmart.screen.movie

import android.text.Editable
import android.text.TextWatcher
import androidx.recyclerview.widget.RecyclerView
import app.movies.adapter.StreamAdapter

class MovieSearchWatcher(private val movie: Movie) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?,
        start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        val adapter = (movie.binding.lvStream as RecyclerView).adapter
        // With no adapter set yet, the keystroke is simply dropped.
        if (adapter != null)
            (adapter as StreamAdapter).filter.filter(s)
    }

    override fun afterTextChanged(s: Editable?) {}
}
