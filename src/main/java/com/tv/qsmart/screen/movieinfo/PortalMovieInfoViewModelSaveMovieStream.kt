/*
 * Saves a movie stream through the view model's network service and ignores the outcome.
 */
package com.tv.qsmart.screen.movieinfo

import com.tv.qsmart.model.MovieStream

internal suspend fun saveMovieStream(vm: PortalMovieInfoViewModel, movieStream: MovieStream) {
    vm.networkService.saveMovieStream(movieStream, MovieSaveCallback())
}
