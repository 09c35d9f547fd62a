package com.tv.qsmart.screen.series

/**
 * Screen state of the portal series grid. Idle leaves the views to the grid's own load states.
 */
sealed class SeriesState {
    object Idle : SeriesState()
    object Loading : SeriesState()
    object Error : SeriesState()
    object Empty : SeriesState()
    object Success : SeriesState()
}
