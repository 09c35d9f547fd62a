package com.tv.qsmart.screen.seriesinfo

import com.tv.qsmart.screen.season.PortalEpisodeActivity
import com.tv.qsmart.screen.series.PortalSeries
import com.tv.qsmart.screen.series.SeriesWalk
import com.tv.qsmart.screen.series.until
import com.tv.qsmart.model.SeriesStream
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television")
class PortalSeriesInfoTest {
    @Test
    fun aFavouriteIsKeptOnThePortalAndWatchOpensTheSeasons() {
        val walk = SeriesWalk("Living Room MAG")
        val info = walk.portalDetails("Dockside")
        // The portal's 10-point rating_imdb 8.1 reads as 81%.
        assertEquals("81%", until("the rating") { info.binding.tvRating.text?.toString()?.takeIf { it.isNotEmpty() } })
        info.binding.btnFavourite.performClick()
        // The portal's Favorite list (fav=1) now holds the series.
        val series = walk.screen<PortalSeries>()
        series.selectCategory(com.tv.qsmart.model.SeriesCategory("-2", "Favorite"))
        until("the portal's favourites") { series.seriesPagingAdapter.snapshot().items.map { it.name }.takeIf { it == listOf("Dockside") } }

        info.binding.browser.performClick()
        val seasons = walk.follow(PortalEpisodeActivity::class.java)
        assertEquals("Dockside", (seasons.intent.getSerializableExtra("seriesData") as SeriesStream).name)
    }
}
