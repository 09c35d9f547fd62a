package com.tv.qsmart.screen.series

import android.view.KeyEvent
import com.sun.net.httpserver.HttpServer
import com.tv.qsmart.R
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television")
class PortalSeriesTest {
    @Test
    fun thePortalsGridShowsItsTotalAndSearchesOnThePortal() {
        val walk = SeriesWalk("Living Room MAG")
        val series = walk.screen<PortalSeries>()
        until("the grid") { series.seriesPagingAdapter.itemCount.takeIf { it == 3 } }
        until("the total") { series.binding.tvCount.text.toString().takeIf { it == "Total Series: 3" } }
        // Back in the grid returns to the categories and stays on the screen.
        key(walk.main, KeyEvent.KEYCODE_DPAD_RIGHT)
        until("the grid") { walk.main.baseViewModel.credits.value?.takeIf { it == 2 } }
        key(walk.main, KeyEvent.KEYCODE_BACK)
        until("the categories") { walk.main.baseViewModel.credits.value?.takeIf { it == 1 } }
        assertEquals(R.id.portalSeries, walk.main.navController.currentDestination!!.id)

        series.binding.search.setText("dock")
        until("the search's result") { series.seriesPagingAdapter.snapshot().items.map { it.name }.takeIf { it == listOf("Dockside") } }
    }

    @Test
    fun anEpisodeLinksRelativeRedirectKeepsTheServersPort() {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/play/") { it.responseHeaders.add("Location", "/media/1.mp4"); it.sendResponseHeaders(302, -1); it.close() }
        server.start()
        try {
            val url = "http://127.0.0.1:${server.address.port}/play/1"
            val (resolved, code) = runBlocking { PortalSeriesRepository(null).resolveRedirectOnce(url, emptyMap()) }
            assertEquals(302, code)
            assertEquals("http://127.0.0.1:${server.address.port}/media/1.mp4", resolved)
        } finally {
            server.stop(0)
        }
    }
}
