package com.tv.qsmart.screen.movie

import android.view.View
import androidx.core.content.ContextCompat
import app.movies.adapter.CategoryAdapter
import app.movies.adapter.StreamAdapter
import com.tv.qsmart.R

/**
 * Focus on the movie grid's search field: outlines the field, takes the highlight off both lists
 * and opens the on-screen keyboard; losing focus restores the outline and closes the keyboard.
 * (The search branch of app.focus.SwitchFocusListener, whose other branches cannot build.)
 */
class SearchFocusListener(private val movie: Movie) : View.OnFocusChangeListener {
    override fun onFocusChange(view: View, hasFocus: Boolean) {
        with(movie) {
            val searchLayout = binding.searchInput
            if (hasFocus) {
                searchLayout.background = ContextCompat.getDrawable(requireContext(), R.drawable.series_selector)
                (binding.lvCategory.adapter as? CategoryAdapter)?.setFocused(true)
                (binding.lvStream.adapter as? StreamAdapter)?.setFocused(true)
                customKeyboard.show(binding.search, false)
            } else {
                searchLayout.background = ContextCompat.getDrawable(requireContext(), R.drawable.rounded_main_vertical)
                customKeyboard.dismissIfShowing()
            }
        }
    }
}
