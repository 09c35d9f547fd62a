package com.tv.qsmart.screen.movie

import kotlinx.coroutines.flow.FlowCollector

/**
 * Collector for emitting total movie count from a [Flow] and updating the UI label.
 *
 * When a non-zero value is emitted, updates the `tvCount` TextView
 * with the current count of movies.
 *
 * @property movie Reference to the [PortalMovie] that contains binding and state.
 */
class TotalCountCollector(
    private val movie: PortalMovie
) : FlowCollector<Int> {

    override suspend fun emit(value: Int) {
        with(movie) {
            val count = value
            // Zero and negative counts leave the label unchanged, so it keeps the previous total
            // rather than showing zero.
            if (count > 0) {
                binding.tvCount.text = "Total Movies: $count"
            }
        }
    }
}
