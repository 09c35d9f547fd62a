package com.tv.qsmart.screen.guide

import android.view.KeyEvent
import androidx.navigation.fragment.NavHostFragment
import com.google.android.material.navigation.NavigationView
import com.tv.qsmart.R
import com.tv.qsmart.model.HiddenCategory
import com.tv.qsmart.screen.fullvideo.TITLES
import com.tv.qsmart.screen.playlist.Picker
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GuideTvTest {
    @Test
    fun thePortalGuideShowsTheProgrammesTitles() {
        val p = Picker()
        val xtream = p.cards().listOfUser.first { it.type == "xtream" }
        // Behind its expiry check the picker makes the portal the session's playlist (PlayListFragment.openPlaylist).
        p.activity.sessionPlayList.currentPlayList = p.cards().listOfUser.single { it.type == "portal" }
        (p.activity.binding.navView as NavigationView).menu.performIdentifierAction(R.id.guide_fragment, 0)

        val host = p.activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        val guide = p.until("the guide") { host.childFragmentManager.primaryNavigationFragment as? GuideTv }
        p.until("the categories") { guide.viewModel.categories.value?.takeIf { it.size > 1 } }
        p.key(KeyEvent.KEYCODE_DPAD_DOWN)   // from Favorites (none yet) to the portal's first genre
        val events = p.until("a channel's programmes") { guide.viewModel.epgCache.values.firstOrNull { it.isNotEmpty() } }
        val titles = events.filter { !it.placeholder }.map { it.title }
        assertTrue(titles.toString(), titles.isNotEmpty() && titles.all { it in TITLES })

        // A live category hidden in Settings (type "live") is gone from the Xtream guide too.
        runBlocking { p.fragment.tvDao.insertHiddenCategory(HiddenCategory("2", "live", xtream.id)) }
        guide.viewModel.loadCategories(p.activity, xtream, false)
        val names = p.until("the Xtream categories") { guide.viewModel.categories.value?.takeIf { it.first().playlistUrl == xtream.url } }.map { it.category_name }
        assertTrue(names.toString(), "News" in names && "Sports" !in names)
    }
}
