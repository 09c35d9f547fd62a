package com.tv.qsmart.screen.series

import androidx.paging.PagingData

suspend fun PortalSeries.submitPagingData(pagingData: PagingData<Any>) {
    // Suspends while this data is in use; a later call replaces it.
    seriesPagingAdapter.submitData(pagingData)
}
