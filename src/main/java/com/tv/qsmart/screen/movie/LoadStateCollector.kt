package com.tv.qsmart.screen.movie

import androidx.paging.CombinedLoadStates
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collector for observing changes in [CombinedLoadStates].
 *
 * Scrolls the movie list to the top and resets the adapter selection
 * only when a refresh is NOT in progress.
 *
 * @property movie The [PortalMovie] containing the RecyclerView and adapter.
 */
class LoadStateCollector(
    private val movie: PortalMovie
) : FlowCollector<CombinedLoadStates> {

    override suspend fun emit(value: CombinedLoadStates) = with(movie) {
        // isLoading() is read from the screen, not from the emitted value; while it reports
        // loading, scroll position and selection stay.
        if (!isLoading) {
            binding.lvStream.scrollToPosition(0)
            moviePagingAdapter.selectedPosition = 0
        }
    }
}
