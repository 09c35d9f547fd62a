package com.tv.qsmart.screen.movie

import android.view.View
import app.movies.adapter.StreamPagingAdapter
import com.tv.qsmart.screen.playlist.Picker
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PortalMovieTest {
    @Test
    fun portalMoviesListTheCategoriesAndTheTypedSearchAsksThePortal() {
        val p = Picker()
        val m = p.movies<PortalMovie>("Living Room MAG") { it.binding.tvCount.text == "Total Movies: 6" }
        val grid = m.binding.lvStream.adapter as StreamPagingAdapter
        p.until("the first page") { grid.itemCount.takeIf { it == 6 } }
        p.until("the category column") { m.binding.lvCategory.childCount.takeIf { it == 6 } }

        m.binding.search.setText("winter")
        p.until("the portal's answer") { grid.snapshot().items.takeIf { it.size == 1 && m.binding.lvStream.visibility == View.VISIBLE } }
        assertEquals("Winter Letters", grid.snapshot().items.single().name)
        assertEquals("winter", m.binding.search.text.toString())
    }
}
