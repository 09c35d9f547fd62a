package com.tv.qsmart.screen.series

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television")
class PortalSeriesTest {
    @Test
    fun thePortalsGridShowsItsTotalAndSearchesOnThePortal() {
        val walk = SeriesWalk("Living Room MAG")
        val series = walk.screen<PortalSeries>()
        until("the grid") { series.seriesPagingAdapter.itemCount.takeIf { it == 3 } }
        until("the total") { series.binding.tvCount.text.toString().takeIf { it == "Total Series: 3" } }

        series.binding.search.setText("dock")
        until("the search's result") { series.seriesPagingAdapter.snapshot().items.map { it.name }.takeIf { it == listOf("Dockside") } }
    }
}
