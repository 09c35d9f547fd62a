package com.tv.qsmart.screen.playlist

import android.view.KeyEvent
import com.tv.qsmart.R
import com.tv.qsmart.model.LiveCategory
import com.tv.qsmart.model.MovieStream
import com.tv.qsmart.model.SeriesStream
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class PlayListActionsTest {
    @Test
    fun infoButtonShowsTheAccountFromThePanel() {
        val p = Picker()
        val home = p.until("the panel status") { p.fragment.pendingPlayList?.takeIf { it.status != null } }
        // The remote's way: Down to the card's refresh button, Right to its info button, OK.
        assertTrue(p.key(KeyEvent.KEYCODE_DPAD_DOWN))
        assertTrue(p.key(KeyEvent.KEYCODE_DPAD_RIGHT))
        p.until("the info button's focus") { p.activity.window.decorView.findFocus()?.takeIf { it.id == R.id.iv_info } }
        p.key(KeyEvent.KEYCODE_DPAD_CENTER)

        val shown = texts(p.until("the account dialog") { p.dialogWith("Username: demo") })
        val day = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date(home.exp_date!!.toLong() * 1000))
        for (line in listOf("URL: ${home.url}", "Password: *******", "Type: XTREAM", "Status: Expired", "Expire: $day", "Days: 0", "Conn: 0 / 2")) {
            assertTrue("$line in $shown", line in shown)
        }

        // The portal card's dialog fills from the portal's account info, which the card then keeps.
        val portal = p.cards().listOfUser.single { it.type == "portal" }
        InfoItemHandler(p.fragment).invoke(portal)
        val portalShown = texts(p.until("the portal's account") { p.dialogWith("Status: Active") })
        assertTrue("Conn: 0 / 1 in $portalShown", "Conn: 0 / 1" in portalShown)
        p.until("the stored card") { runBlocking { p.fragment.tvDao.getAllPlaylists() }.single { it.id == portal.id }.takeIf { it.status == "Active" } }
    }

    @Test
    fun refreshClearsThatPlaylistsRowsOnlyThenRunsItsExpiryCheck() {
        val p = Picker()
        val home = p.until("the panel status") { p.fragment.pendingPlayList?.takeIf { it.exp_date != null } }
        val portal = p.cards().listOfUser.single { it.type == "portal" }
        val dao = p.fragment.tvDao
        runBlocking {
            dao.insertCategories(listOf(LiveCategory("h1", "News", home.url), LiveCategory("p1", "News", portal.url)))
            for (id in listOf(home.id, portal.id)) {
                dao.insertMovie(MovieStream(7, id, "M", "movie", null, null, "1"))
                dao.insertSeries(SeriesStream(8, id, "S", null, null, null, null, null, null, null, null, null, null, "1"))
            }
        }
        p.card(0).findViewById<android.view.View>(R.id.iv_refresh).performClick()

        p.until("the expiry check after the refresh") { p.dialogWith("Playlist Expired") }
        runBlocking {
            assertEquals(0, dao.getCategoriesByPlaylist(home.url).size + dao.getAllMovieStream(home.id).size + dao.getAllSeries(home.id).size)
            assertEquals(listOf("p1"), dao.getCategoriesByPlaylist(portal.url).map { it.category_id })
            assertEquals(1, dao.getAllMovieStream(portal.id).size)
            assertEquals(1, dao.getAllSeries(portal.id).size)
        }
    }
}
