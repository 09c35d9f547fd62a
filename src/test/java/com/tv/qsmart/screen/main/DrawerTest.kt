package com.tv.qsmart.screen.main

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.KeyEvent
import androidx.core.view.GravityCompat
import com.google.android.material.internal.NavigationMenuItemView
import com.tv.qsmart.BehindPlaylist
import com.tv.qsmart.R
import com.tv.qsmart.screen.playlist.Picker
import com.tv.qsmart.screen.playlist.PlayListFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DrawerTest {
    @Test
    fun menuKeyOpensDrawerWhoseItemsAreAllDestinations() {
        val activity = launchMain(emptyList())
        settleUntil(2_000) { false }
        val menu = activity.binding.navView.menu
        val graph = activity.navController.graph
        for (i in 0 until menu.size()) assertNotNull(menu.getItem(i).title.toString(), graph.findNode(menu.getItem(i).itemId))
        assertNotNull(graph.findNode(R.id.portalLive))

        fun frames() = frames(activity)
        activity.onKeyDown(KeyEvent.KEYCODE_MENU, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU))
        frames()
        assertTrue(activity.binding.drawerLayout.isDrawerOpen(GravityCompat.START))
        assertEquals(R.id.play_list_fragment, menu.getItem(activity.selectedMenuIndex).itemId)
        assertTrue(menu.getItem(activity.selectedMenuIndex).isChecked)
        // The checked item has the focus (the list's row 0 is its header).
        assertEquals(R.id.play_list_fragment, (activity.binding.navView.findFocus() as NavigationMenuItemView).itemData.itemId)

        // Back closes the drawer and leaves the picker (the app) as it is.
        activity.window.decorView.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        activity.window.decorView.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        frames()
        assertFalse(activity.binding.drawerLayout.isDrawerOpen(GravityCompat.START))
        assertFalse(activity.isFinishing)
    }

    @Test
    fun drawerOpensTheXtreamScreensOrThePortalOnesByThePlaylistsKind() {
        val p = Picker()
        val (home, portal) = p.cards().listOfUser.let { cards -> cards.first { it.nick == "Home Panel" } to cards.single { it.type == "portal" } }
        val nav = p.activity.navController
        fun at(screen: Int) = p.until(p.activity.resources.getResourceName(screen)) { nav.currentDestination?.takeIf { it.id == screen } }
        fun pick(item: Int, screen: Int) = p.activity.binding.navView.menu.performIdentifierAction(item, 0).also { at(screen) }
        BehindPlaylist.open(p.fragment, home)
        at(R.id.live_fragment)
        pick(R.id.movie_fragment, R.id.movie_fragment)
        // Over Movies (whose handler takes every key) the open drawer's Down is left to the focus search.
        p.activity.toggleMenuBar(true)
        frames(p.activity)
        assertFalse(p.key(KeyEvent.KEYCODE_DPAD_DOWN))
        pick(R.id.search_fragment, R.id.search_fragment)
        pick(R.id.play_list_fragment, R.id.play_list_fragment)

        val picker = p.until("the picker") { p.activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.primaryNavigationFragment as? PlayListFragment }
        BehindPlaylist.open(picker, portal)
        at(R.id.portalLive)
        // Portal Live counts as the Live TV item.
        assertEquals(R.id.live_fragment, p.activity.binding.navView.menu.getItem(p.activity.selectedMenuIndex).itemId)
        pick(R.id.movie_fragment, R.id.portalMovie)
        pick(R.id.series_fragment, R.id.portalSeries)
        pick(R.id.search_fragment, R.id.portalSearch)
        pick(R.id.live_fragment, R.id.portalLive)
        assertEquals("Living Room MAG", nav.currentBackStackEntry!!.arguments!!.getString("portalNick"))
        assertEquals(portal.url, nav.currentBackStackEntry!!.arguments!!.getString("portalUrl"))
    }

    private fun frames(activity: MainActivity) = repeat(40) {   // the drawer slides from draw passes (computeScroll)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        activity.window.decorView.draw(Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888)))
    }
}
