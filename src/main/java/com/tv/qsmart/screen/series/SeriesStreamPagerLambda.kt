/*
 * Builds a new SeriesPagingSource on each invoke from the captured repository and query values, so
 * it can be passed wherever a no-argument SeriesPagingSource factory is expected.
 */
package com.tv.qsmart.screen.series

import android.content.Context
import com.tv.qsmart.model.PlayList

class SeriesStreamPagerLambda(
    private val repository: PortalSeriesRepository,
    private val context: Context,
    private val playList: PlayList,
    private val seriesId: String,
    private val isSeriesFilter: Boolean,
    private val query: String
) : Function0<PortalSeriesRepository.SeriesPagingSource> {

    /**
     * Passes applicationContext so the paging source doesn't keep the caller's context.
     */
    override fun invoke(): PortalSeriesRepository.SeriesPagingSource =
        repository.SeriesPagingSource(
            context = context.applicationContext,
            playList = playList,
            seriesId = seriesId,
            isSeriesFilterStream = isSeriesFilter,
            query = query
        )
}
