package com.tv.qsmart.screen.movie

import com.tv.qsmart.model.MovieCategory

/**
 * Listener that triggers category selection in [PortalMovie].
 *
 * When a category is selected from the UI list, this callback passes it
 * on to [PortalMovie.selectCategory].
 *
 * @param movie Instance of [PortalMovie] to access UI and respond to selections.
 */
class CategorySelectedListener(private val movie: PortalMovie) : (MovieCategory) -> Unit {

    override fun invoke(selectedCategory: MovieCategory) {
        with(movie) {
            // No filtering here: repeated selections of the same category are all forwarded to
            // selectCategory.
            selectCategory(selectedCategory)
        }
    }
}
