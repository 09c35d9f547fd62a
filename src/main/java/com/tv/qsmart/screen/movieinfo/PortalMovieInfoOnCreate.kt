/*
 * Provides a MovieStream callback that ignores its argument and does nothing.
 */
package com.tv.qsmart.screen.movieinfo

import com.tv.qsmart.model.MovieStream

internal object PortalMovieInfoOnCreate : Function1<MovieStream, Unit> {
    override fun invoke(movie: MovieStream) {
        // No-op callback.
    }
}
