package com.tv.qsmart.screen.movieinfo

import android.view.KeyEvent
import android.view.View
import app.movies.adapter.StreamPagingAdapter
import com.tv.qsmart.model.MovieCategory
import com.tv.qsmart.screen.movie.PortalMovie
import com.tv.qsmart.screen.movie.movies
import com.tv.qsmart.screen.movie.started
import com.tv.qsmart.screen.movie_player.MoviePlayerActivity
import com.tv.qsmart.screen.playlist.Picker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PortalMovieInfoTest {
    @Test
    fun portalDetailsKeepTheFavouriteOnThePortalAndWatchPlaysItsCreatedLink() {
        val p = Picker()
        val m = p.movies<PortalMovie>("Living Room MAG") { (it.binding.lvStream.adapter?.itemCount ?: 0) == 6 }
        val grid = m.binding.lvStream.adapter as StreamPagingAdapter
        p.until("the grid ready") { m.categoryFocusLocked.takeIf { it } }
        p.key(KeyEvent.KEYCODE_DPAD_RIGHT)
        p.key(KeyEvent.KEYCODE_DPAD_RIGHT)
        p.key(KeyEvent.KEYCODE_DPAD_CENTER)
        val info = started(PortalMovieInfo::class.java).get()
        assertEquals("Copper Sky", info.currentMovie!!.name)

        // The Favorite category asks the portal for the account's favourites (fav=1).
        fun favourites(want: List<String>) = p.until("favourites $want") {
            m.selectCategory(MovieCategory("-2", "Favorite"))
            p.until("the Favorite category") { grid.snapshot().items.map { it.name }.takeIf { m.binding.shimmerViewContainer.visibility != View.VISIBLE } }
                .takeIf { it == want }
        }
        info.binding.btnFavourite.performClick()   // set_fav
        favourites(listOf("Copper Sky"))
        info.binding.btnFavourite.performClick()   // del_fav
        favourites(emptyList())

        info.binding.browser.performClick()   // Watch: create_link
        val player = p.until("the player") { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }
        assertEquals(MoviePlayerActivity::class.java.name, player.component!!.className)
        assertTrue(player.getStringExtra("portalUrl")!!.endsWith("/2002.mkv"))
    }
}
