package com.tv.qsmart.screen.movie

import kotlinx.coroutines.flow.distinctUntilChanged

/**
 * Collects load state changes from the adapter and filters out duplicate refresh states.
 *
 * Only emits states where the refresh state has changed compared to the previous emission
 * and the refresh has finished.
 *
 * @param movie The [PortalMovie] instance containing the adapter and UI logic.
 */
suspend fun collectLoadStates(movie: PortalMovie) {
    return with(movie) {
        // Consecutive states with equal refresh are collapsed first, so append or prepend changes
        // alone never reach the filter; then only NotLoading passes.
        moviePagingAdapter.loadStateFlow
            .distinctUntilChanged { old, new ->
                RefreshStateSelector(old) == RefreshStateSelector(new)
            }
            .collect(
                RefreshLoadingFilter(
                    downstream = LoadStateCollector(this)
                )
            )
    }
}
