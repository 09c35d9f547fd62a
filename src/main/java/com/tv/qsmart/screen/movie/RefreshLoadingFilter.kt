package com.tv.qsmart.screen.movie

import androidx.paging.CombinedLoadStates
import androidx.paging.LoadState
import kotlinx.coroutines.flow.FlowCollector

/**
 * Filter for emitting only [CombinedLoadStates] where the `refresh` state is [LoadState.NotLoading].
 *
 * Delegates the filtered emission to a downstream [FlowCollector].
 *
 * @property downstream The downstream collector to receive emitted values.
 */
class RefreshLoadingFilter(
    private val downstream: FlowCollector<CombinedLoadStates>
) : FlowCollector<CombinedLoadStates> {

    override suspend fun emit(value: CombinedLoadStates) {
        // Loading and Error refresh states are dropped, so downstream sees only states after a
        // refresh that finished without error.
        if (value.refresh is LoadState.NotLoading) {
            downstream.emit(value)
        }
    }
}
