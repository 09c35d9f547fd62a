package com.tv.qsmart.screen.seriesinfo

import com.tv.qsmart.screen.season.EpisodeActivity
import com.tv.qsmart.screen.series.SeriesWalk
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television")
class SeriesInfoTest {
    @Test
    fun watchOpensTheSeasonsOfTheSeriesShown() {
        val walk = SeriesWalk("Home Panel")
        val info = walk.details(2)
        assertEquals("Dockside", info.binding.tvTitle.text.toString())
        info.binding.browser.performClick()
        assertEquals(3001, walk.follow(EpisodeActivity::class.java).intent.getIntExtra("series_id", 0))
    }
}
