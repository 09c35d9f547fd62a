package com.tv.qsmart.screen.guide

import android.os.Looper
import android.view.KeyEvent
import androidx.navigation.fragment.NavHostFragment
import com.google.android.material.navigation.NavigationView
import com.tv.qsmart.R
import com.tv.qsmart.model.HiddenCategory
import com.tv.qsmart.model.PlayList
import com.tv.qsmart.screen.fullvideo.TITLES
import com.tv.qsmart.screen.playlist.Picker
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class GuideTvTest {
    @Test
    fun thePortalGuideShowsTheProgrammesTitles() {
        val p = Picker()
        val xtream = p.cards().listOfUser.first { it.type == "xtream" }
        // Behind its expiry check the picker makes the portal the session's playlist (PlayListFragment.openPlaylist).
        val guide = openGuide(p, p.cards().listOfUser.single { it.type == "portal" })
        p.key(KeyEvent.KEYCODE_DPAD_DOWN)   // from Favorites (none yet) to the portal's first genre
        val events = p.until("a channel's programmes") { guide.viewModel.epgCache.values.firstOrNull { it.isNotEmpty() } }
        val titles = events.filter { !it.placeholder }.map { it.title }
        assertTrue(titles.toString(), titles.isNotEmpty() && titles.all { it in TITLES })

        // The answer for the category just left, arriving within the next one's 250 ms wait, does not stand for it.
        val left = guide.streams
        p.key(KeyEvent.KEYCODE_DPAD_DOWN)
        guide.viewModel.streamsByCategory.value = guide.viewModel.requestCounter to left
        val next = guide.categories[guide.selectedCatIndex].category_id
        p.until("the next category's channels") { guide.streams.takeIf { it.isNotEmpty() && it.all { s -> s.category_id == next } } }

        // Full screen: a channel moved to in the browser and left with Back does not start 200 ms later, and the
        // overlay names the channel still playing.
        p.key(KeyEvent.KEYCODE_DPAD_RIGHT)
        p.key(KeyEvent.KEYCODE_DPAD_CENTER)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        val playing = guide.streams.single { it.stream_id == guide.playingChannelId }
        p.key(KeyEvent.KEYCODE_DPAD_CENTER)
        p.key(KeyEvent.KEYCODE_DPAD_DOWN)
        assertTrue(guide.inFullscreen && guide.streams[guide.selectedChanIndex] != playing)
        p.key(KeyEvent.KEYCODE_BACK)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertEquals(playing.stream_id, guide.playingChannelId)
        assertEquals(playing.name, guide.binding.titleText.text.toString())

        // A live category hidden in Settings (type "live") is gone from the Xtream guide too.
        runBlocking { p.fragment.tvDao.insertHiddenCategory(HiddenCategory("2", "live", xtream.id)) }
        guide.viewModel.loadCategories(p.activity, xtream, false)
        val names = p.until("the Xtream categories") { guide.viewModel.categories.value?.takeIf { it.first().playlistUrl == xtream.url } }.map { it.category_name }
        assertTrue(names.toString(), "News" in names && "Sports" !in names)
    }

    @Test
    fun theProgrammeOnAirIsSelectedOnceTheChannelsEpgComes() {
        val p = Picker()
        val guide = openGuide(p, p.cards().listOfUser.first { it.type == "xtream" })
        p.key(KeyEvent.KEYCODE_DPAD_DOWN)   // News: its first channel is selected before its EPG comes
        p.until("the programme on air selected") { guide.binding.epgGrid.getSelectedProg()?.takeIf { !it.placeholder && it.title in TITLES } }
    }

    private fun openGuide(p: Picker, list: PlayList): GuideTv {
        p.activity.sessionPlayList.currentPlayList = list
        (p.activity.binding.navView as NavigationView).menu.performIdentifierAction(R.id.guide_fragment, 0)
        val host = p.activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        val guide = p.until("the guide") { host.childFragmentManager.primaryNavigationFragment as? GuideTv }
        p.until("the categories") { guide.viewModel.categories.value?.takeIf { it.size > 1 } }
        return guide
    }
}
