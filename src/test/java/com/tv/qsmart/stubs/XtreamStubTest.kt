package com.tv.qsmart.stubs

import com.tv.qsmart.StubServers
import com.tv.qsmart.model.EpgListing
import com.tv.qsmart.model.LiveCategory
import com.tv.qsmart.model.LiveStream
import com.tv.qsmart.model.MovieStreamInfo
import com.tv.qsmart.model.PlayList
import com.tv.qsmart.model.PlayerInfo
import com.tv.qsmart.util.ApiEndpoint
import java.net.HttpURLConnection
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The stand-in Xtream panel, through ApiEndpoint's URL builders and NetworkService. */
@RunWith(RobolectricTestRunner::class)
class XtreamStubTest {
    @Test
    fun panelServesItsCatalogueGuideAndStreamsAndRefusesAWrongPassword() {
        val api = networkService()
        val demo = PlayList(url = StubServers.start(), userName = "demo", password = "demo123", nick = "Home Panel")

        val account = await<PlayerInfo> { api.getPlaylistInfo(ApiEndpoint.playerApiUrl(demo), it) }.getOrThrow().userInfo
        assertEquals("Expired", account.status)
        assertTrue(account.exp_date!!.toLong() < System.currentTimeMillis() / 1000)

        val sports = await<List<LiveCategory>> { api.getLiveCategories(ApiEndpoint.liveCategoriesUrl(demo), it) }.getOrThrow()
            .single { it.category_name == "Sports" }
        val channels = await<Array<LiveStream>> { api.getLiveStream(ApiEndpoint.liveStreamsUrl(demo) + "&category_id=" + sports.category_id, it) }.getOrThrow()
        assertEquals(listOf("Arena Sports 1", "Arena Sports 2"), channels.map { it.name })
        val guide = await<EpgListing> { api.getLiveStreamMeta(ApiEndpoint.liveSimpleDataTableUrl(demo, channels[0]), it) }.getOrThrow()
        val onNow = ApiEndpoint.decodeBase64(guide.epgListings.single { it.now_playing == 1 }.title)
        assertTrue(onNow, onNow in setOf("Matchday Live", "Sports Centre", "Court Side", "Training Ground", "Fight Night Classics"))
        assertEquals("Copper Sky", await<MovieStreamInfo> { api.getMovieInfo(ApiEndpoint.vodInfoUrl(demo, 2002), it) }.getOrThrow().info!!.name)
        assertEquals(200, status(ApiEndpoint.liveStreamUrl(demo, channels[0].stream_id, "ts")))

        val wrong = demo.copy(password = "demo124")
        assertTrue(await<PlayerInfo> { api.getPlaylistInfo(ApiEndpoint.playerApiUrl(wrong), it) }.isFailure)
        assertEquals(404, status(ApiEndpoint.liveStreamUrl(wrong, channels[0].stream_id, "ts")))
    }

    private fun status(url: String) = (URL(url).openConnection() as HttpURLConnection).run { responseCode.also { disconnect() } }
}
