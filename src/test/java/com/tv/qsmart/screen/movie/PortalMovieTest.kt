package com.tv.qsmart.screen.movie

import android.view.KeyEvent
import android.view.View
import app.movies.adapter.StreamPagingAdapter
import com.tv.qsmart.screen.playlist.Picker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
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

        // The result took the focus to the grid: Back returns to the categories, where Up moves one,
        // each key taken there (no Back of the activity, no focus search after it).
        assertTrue(p.key(KeyEvent.KEYCODE_BACK))
        p.key(KeyEvent.KEYCODE_DPAD_DOWN)
        p.key(KeyEvent.KEYCODE_DPAD_DOWN)
        assertTrue(p.key(KeyEvent.KEYCODE_DPAD_UP))
        assertEquals("Favorite", m.binding.tvCategoryName.text.toString())
    }
}
