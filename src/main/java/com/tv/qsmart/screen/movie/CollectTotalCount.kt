package com.tv.qsmart.screen.movie

/**
 * Collects the total movie count from the repository and updates the UI.
 *
 * Delegates emitted values to a [TotalCountCollector] which updates the
 * label displaying the current movie count.
 *
 * @param movie Instance of [PortalMovie] containing the UI and ViewModel logic.
 */
suspend fun collectTotalCount(movie: PortalMovie) {
    with(movie) {
        // Suspends for as long as repositoryFlow keeps emitting; each value goes to
        // TotalCountCollector.
        viewModel.repositoryFlow.collect(
            TotalCountCollector(this)
        )
    }
}
