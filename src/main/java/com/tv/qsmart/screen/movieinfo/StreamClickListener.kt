/*
 * Handles a stream picked from the list by storing its position and rebinding the screen only when
 * the stream id differs. It then resets to the first tab and scrolls to the top with the browser
 * in view.
 */
package com.tv.qsmart.screen.movieinfo

import com.tv.qsmart.model.MovieStream

class StreamClickListener(
    private val movieInfo: PortalMovieInfo,
    private val streams: List<MovieStream>,
) : (MovieStream) -> Unit {
    override fun invoke(stream: MovieStream) {
        movieInfo.isHorizontalNav = false
        val idx = streams.indexOf(stream)
        // indexOf relies on equals, so a stream not in the list leaves movieIndex as it was.
        if (idx >= 0) movieInfo.movieIndex = idx
        // Only rebind when a different stream was picked.
        if (movieInfo.currentMovie?.stream_id != stream.stream_id) movieInfo.bindMovie(stream, true, null)
        movieInfo.viewModel.selectedTab.postValue(0)
        movieInfo.binding.nestedScrollView.scrollTo(0, 0)
        movieInfo.scrollFocusIntoView(movieInfo.binding.browser, null)
    }
}
