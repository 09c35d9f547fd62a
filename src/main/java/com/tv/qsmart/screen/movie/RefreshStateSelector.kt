package com.tv.qsmart.screen.movie

import androidx.paging.CombinedLoadStates
import androidx.paging.LoadState

/**
 * A simple selector function that extracts the [LoadState] associated with
 * the `refresh` load type from a [CombinedLoadStates] instance.
 *
 * Useful for filtering, logging, or conditional logic based on refresh state.
 */
val RefreshStateSelector: (CombinedLoadStates) -> LoadState = { it.refresh }
