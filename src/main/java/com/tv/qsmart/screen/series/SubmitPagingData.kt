/*
 * Forwards new paging data to the adapter; this must run in a coroutine because submitData
 * suspends.
 */
package com.tv.qsmart.screen.series

import androidx.paging.PagingData
import com.tv.qsmart.model.SeriesStream

suspend fun PortalSeries.submitPagingData(pagingData: PagingData<SeriesStream>) {
    seriesPagingAdapter.submitData(pagingData)
}
