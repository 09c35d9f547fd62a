package com.tv.qsmart.screen.search

import android.view.KeyEvent
import android.view.View
import androidx.navigation.fragment.NavHostFragment
import app.search.callbacks.EpgLoadCallback
import com.tv.qsmart.BehindPlaylist
import com.tv.qsmart.R
import com.tv.qsmart.model.EpgData
import com.tv.qsmart.model.EpgListing
import com.tv.qsmart.model.LiveCategory
import com.tv.qsmart.model.LiveStream
import com.tv.qsmart.screen.fullvideo.FullScreenVideoActivity
import com.tv.qsmart.screen.main.MainActivity
import com.tv.qsmart.screen.main.launchMain
import com.tv.qsmart.screen.main.settleUntil
import com.tv.qsmart.screen.playlist.Picker
import com.tv.qsmart.screen.search.adapter.SearchLiveStreamAdapter
import kotlinx.coroutines.Job
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SearchTest {
    private fun MainActivity.search(): Search? =
        (supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).childFragmentManager.primaryNavigationFragment as? Search

    @Test
    fun searchOnAnXtreamPlaylistFindsLiveSeriesAndMoviesWithEpgAndOpensThem() {
        val p = Picker()
        BehindPlaylist.open(p.fragment, p.cards().listOfUser.first { it.nick == "Home Panel" })
        p.activity.binding.navView.menu.performIdentifierAction(R.id.search_fragment, 0)
        val s = p.until("Search") { p.activity.search() }
        val b = s.binding
        val live = p.until("the first live cards' EPG") {
            (b.liveList.adapter as? SearchLiveStreamAdapter)?.takeIf { a -> a.listOfStreams.take(4).all { a.epgCache[it.stream_id] != null } }
        }
        p.until("all three lists") { (b.seriesList.adapter != null && b.movieList.adapter != null).takeIf { it } }

        b.search.setText("ar")
        p.until("'ar' results") { listOf(live.itemCount, b.seriesList.adapter!!.itemCount, b.movieList.adapter!!.itemCount).takeIf { it == listOf(4, 1, 2) } }
        p.activity.baseViewModel.credits.value = 1   // focus on the tabs
        p.key(KeyEvent.KEYCODE_DPAD_DOWN)
        p.key(KeyEvent.KEYCODE_DPAD_CENTER)
        val player = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(FullScreenVideoActivity::class.java.name, player.component!!.className)
        assertEquals("Harbour News 24", (player.getSerializableExtra("streamList") as Array<*>).filterIsInstance<LiveStream>().first().name)

        // Nothing found: OK on a list tab opens nothing and the tab keeps saying so.
        b.search.setText("zzzz")
        p.until("no results") { (b.liveEmptyLayout.visibility == View.VISIBLE).takeIf { it } }
        s.searchViewModel.categoryIndexLiveData.value = 2
        p.until("the series tab's empty layout") { (b.seriesEmptyLayout.visibility == View.VISIBLE).takeIf { it } }
        p.key(KeyEvent.KEYCODE_DPAD_CENTER)
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
        assertEquals(View.VISIBLE, b.seriesEmptyLayout.visibility)
    }

    /** Search with no playlist in the session: nothing is asked, the test feeds the view model. */
    private fun idleSearch(): Search {
        val activity = launchMain(emptyList())
        settleUntil(2_000) { false }
        activity.binding.navView.menu.performIdentifierAction(R.id.search_fragment, 0)
        settleUntil { activity.search() != null }
        return activity.search()!!
    }

    @Test
    fun liveStreamsBeforeTheirCategoriesStillFillTheLiveTab() {
        val s = idleSearch()
        val stream = LiveStream(num = "1", name = "Harbour News 24", stream_id = "1001", stream_icon = "", epg_channel_id = "harbournews.uk",
            added = "", direct_source = "", cmd = "", category_id = "1")
        s.searchViewModel.liveStreamsLiveData.value = arrayOf(stream)
        settleUntil(500) { false }
        val adapter = s.binding.liveList.adapter as SearchLiveStreamAdapter
        assertEquals(1, adapter.itemCount)
        s.searchViewModel.liveCategories.value = listOf(LiveCategory(category_id = "1", category_name = "News"))
        assertEquals("News", adapter.liveCategoryPayload.single().category_name)
    }

    @Test
    fun nowPlayingEntriesThatArriveTogetherAreAllKept() {
        val vm = idleSearch().searchViewModel
        val now = System.currentTimeMillis() / 1000
        for (id in listOf("1001", "1002")) {
            val entry = EpgData("e$id", id, id, null, null, "", "", "", "${now - 60}", "${now + 60}", null)
            EpgLoadCallback(vm, Job(), now, id).onSuccess(EpgListing(listOf(entry)))
        }
        settleUntil(500) { false }
        assertEquals(setOf("1001", "1002"), vm.epgDataLiveData.value!!.keys)
    }
}
