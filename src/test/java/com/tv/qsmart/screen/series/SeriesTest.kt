package com.tv.qsmart.screen.series

import android.view.KeyEvent
import com.tv.qsmart.screen.series.adapter.SeriesStreamAdapter
import com.tv.qsmart.screen.seriesinfo.SeriesInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television")
class SeriesTest {
    @Test
    fun downToACategoryLoadsItsSeriesAndEnterOpensTheDetails() {
        val walk = SeriesWalk("Home Panel")
        val series = walk.screen<Series>()
        val grid = { (series.binding.lvStream.adapter as SeriesStreamAdapter).streams.map { it.name } }
        until("ALL's series") { grid().takeIf { it.size == 3 } }
        // The category column is drawn: its rows have views.
        assertNotNull(until("the category rows") { series.binding.lvCategory.findViewHolderForAdapterPosition(4) })

        repeat(3) { walk.press(KeyEvent.KEYCODE_DPAD_DOWN) }
        until("Crime's series") { grid().takeIf { it == listOf("Signal Lost", "Dockside") } }
        walk.press(KeyEvent.KEYCODE_DPAD_RIGHT)
        walk.press(KeyEvent.KEYCODE_DPAD_RIGHT)
        walk.press(KeyEvent.KEYCODE_ENTER)
        val info = walk.follow(SeriesInfo::class.java)
        assertEquals("Dockside", info.binding.tvTitle.text.toString())
    }
}
