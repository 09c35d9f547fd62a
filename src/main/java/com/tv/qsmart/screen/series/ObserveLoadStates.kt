/*
 * Collects the paging adapter's load states in PortalSeries' lifecycle scope and, after each
 * finished refresh, moves the list and the selected position back to the first item.
 */
package com.tv.qsmart.screen.series

import androidx.lifecycle.lifecycleScope
import androidx.paging.LoadState
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.launch

fun PortalSeries.addLoadStateObserver() {
    lifecycleScope.launch {
        // Only changes in the refresh state pass, so append or prepend updates never trigger the
        // reset.
        seriesPagingAdapter.loadStateFlow
            .distinctUntilChangedBy { it.refresh }
            .filter { it.refresh is LoadState.NotLoading }
            .collect {
                // Reset to the first item once a refresh has finished, unless idle
                if (!isStateIdle()) {
                    binding.lvStream.scrollToPosition(0)
                    seriesPagingAdapter.updateSelectedPosition(0)
                }
            }
    }
}
