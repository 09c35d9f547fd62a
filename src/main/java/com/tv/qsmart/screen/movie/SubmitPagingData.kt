package com.tv.qsmart.screen.movie

import androidx.paging.PagingData
import androidx.paging.PagingDataAdapter

/**
 * Submits paging data to the adapter of the given [PortalMovie] instance.
 *
 * @param movie The movie screen instance containing the adapter.
 * @param pagingData The [PagingData] to be displayed in the list.
 */
suspend fun <T : Any> submitPagingData(movie: PortalMovie, pagingData: PagingData<T>) {
    with(movie) {
        // T is erased, so this cast cannot check the item type against the adapter's own.
        @Suppress("UNCHECKED_CAST")
        (moviePagingAdapter as PagingDataAdapter<T, *>).submitData(pagingData)
    }
}
