package com.tv.qsmart.screen.search

import android.view.KeyEvent
import androidx.navigation.fragment.NavHostFragment
import app.common.ViewBindings
import com.tv.qsmart.BehindPlaylist
import com.tv.qsmart.R
import com.tv.qsmart.screen.fullvideo.FullScreenVideoActivity
import com.tv.qsmart.screen.live.remote
import com.tv.qsmart.screen.movieinfo.PortalMovieInfo
import com.tv.qsmart.screen.playlist.Picker
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PortalSearchTest {
    @Test
    fun portalSearchFindsChannelsSeriesAndMoviesOnceEachWithEpgAndOpensThem() {
        val p = Picker()
        BehindPlaylist.open(p.fragment, p.cards().listOfUser.single { it.type == "portal" })
        p.until("Portal Live") { p.activity.navController.currentDestination?.takeIf { it.id == R.id.portalLive } }
        p.activity.binding.navView.menu.performIdentifierAction(R.id.search_fragment, 0)
        val s = p.until("Portal Search") {
            (p.activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment)
                .childFragmentManager.primaryNavigationFragment as? PortalSearch
        }
        val vm = s.searchViewModel
        p.until("the preload") { vm.movieStreams.value?.takeIf { vm.isLoading.value == false } }
        assertEquals(10, vm.liveStreams.value!!.map { it.stream_id }.distinct().size)
        assertEquals(listOf("Dockside", "Signal Lost", "The Orchard House"), vm.seriesStreams.value!!.mapNotNull { it.name }.sorted())
        assertEquals(6, vm.movieStreams.value!!.size)
        assertEquals(6, vm.movieStreams.value!!.map { it.stream_id }.distinct().size)
        p.until("the first channels' EPG") { s.liveAdapter.takeIf { a -> a.listOfStreams.take(4).all { a.epgCache[it.stream_id] != null } } }

        s.binding.filterLiveStreams.setText("harbour")
        p.until("'harbour' results") { vm.movieStreams.value?.takeIf { it.size == 2 && vm.liveStreams.value!!.size == 1 } }

        // OK on a result opens it: the channel full screen over the portal, the movie's details.
        p.until("the channel card") { s.binding.gridStreams.findViewHolderForAdapterPosition(0) }.itemView.performClick()
        val player = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(FullScreenVideoActivity::class.java.name, player.component!!.className)
        assertEquals(true, player.getBooleanExtra("fromPortal", false))
        assertEquals("Harbour News 24", ViewBindings.liveStreams!![player.getIntExtra("streamIndex", -1)].name)
        s.selectTab(3)
        // The remote moves between the cards: Right from the first movie, then OK opens the second.
        p.until("the movie cards") { s.binding.gridMovies.findViewHolderForAdapterPosition(1) }
        s.binding.gridMovies.findViewHolderForAdapterPosition(0)!!.itemView.requestFocus()
        remote(p.activity, KeyEvent.KEYCODE_DPAD_RIGHT)
        remote(p.activity, KeyEvent.KEYCODE_ENTER)
        val info = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(PortalMovieInfo::class.java.name, info.component!!.className)
        assertEquals(vm.movieStreams.value!![1], info.getSerializableExtra("movieData"))
        assertEquals(1, info.getIntExtra("movieIndex", -1))
    }
}
