package com.tv.qsmart.repository

import android.os.Looper
import app.di2.AppComponent
import com.tv.qsmart.App
import com.tv.qsmart.StubServers
import com.tv.qsmart.model.HiddenCategory
import com.tv.qsmart.model.LiveCategory
import com.tv.qsmart.model.LiveStream
import com.tv.qsmart.model.PlayList
import com.tv.qsmart.model.StreamLastPlayed
import com.tv.qsmart.model.StreamType
import com.tv.qsmart.network.ResponseCallback
import com.tv.qsmart.screen.movie.MovieViewModel
import com.tv.qsmart.util.ApiEndpoint
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** NetworkService as AppComponent builds it, against the stand-in panel, with playlist 1 (demo) chosen. */
@RunWith(RobolectricTestRunner::class)
class NetworkServiceTest {
    private lateinit var component: AppComponent
    private lateinit var service: NetworkService
    private lateinit var playList: PlayList

    @Before
    fun setUp() {
        val base = StubServers.start()
        component = (RuntimeEnvironment.getApplication() as App).generatedComponent() as AppComponent
        service = AppComponent.provideNetworkService(component)
        playList = PlayList(id = 1, url = base, userName = "demo", password = "demo123", nick = "Home Panel")
        component.helperProvider.get().playList = playList
    }

    private fun <T> outcome(call: (ResponseCallback<T>) -> Unit): Result<T> {
        val done = CompletableFuture<Result<T>>()
        call(object : ResponseCallback<T> {
            override fun onSuccess(response: T) { done.complete(Result.success(response)) }
            override fun onError(e: Throwable) { done.complete(Result.failure(e)) }
        })
        return done.get(30, TimeUnit.SECONDS)
    }

    private fun <T> answer(call: (ResponseCallback<T>) -> Unit): T = outcome(call).getOrThrow()

    @Test
    fun movieCategoriesLessTheHiddenOnes() {
        val dao = AppComponent.provideTvDao(component)
        runBlocking { dao.insertHiddenCategory(HiddenCategory("12", "movie", 1)) }
        val model = MovieViewModel(service, component.sharedPreferencesProvider.get(), dao, component.helperProvider.get())

        model.getMovieCategory(ApiEndpoint.vodCategoriesUrl(playList))
        val deadline = System.currentTimeMillis() + 30_000
        while (model.movieCategories.value == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
        }

        assertEquals(listOf("11", "13"), model.movieCategories.value!!.map { it.category_id })
        assertEquals(3, runBlocking { dao.getMovieCategoriesByPlaylist(playList.url) }.size)
    }

    @Test
    fun liveStreamsOfTheAccount() {
        val streams = answer<Array<LiveStream>> { service.getLiveStream(ApiEndpoint.liveStreamsUrl(playList), it) }

        assertEquals(10, streams.size)
        assertEquals("Harbour News 24", streams.first { it.stream_id == "1001" }.name)
        assertEquals("1", streams.first { it.stream_id == "1001" }.category_id)
    }

    @Test
    fun epgOfAChannel() {
        val channel = LiveStream("1", "Harbour News 24", "1001", "", "harbournews.uk", "0", "", null, "1", 3, playList.url)
        val epg = answer { service.getLiveStreamMeta(ApiEndpoint.liveSimpleDataTableUrl(playList, channel), it) }

        assertTrue(epg.epgListings.isNotEmpty())
        assertTrue(epg.epgListings.all { it.channel_id == "harbournews.uk" })
        assertEquals(1, epg.epgListings.count { it.now_playing == 1 })
    }

    @Test
    fun vodInfoJoinsInfoAndMovieData() {
        val info = answer { service.getMovieInfo(ApiEndpoint.vodInfoUrl(playList, 2001), it) }

        assertEquals("The Long Harbour", info.info!!.name)
        assertEquals(2001, info.info!!.stream_id)
        assertEquals("mp4", info.info!!.extension)
        assertEquals("The Long Harbour", info.movieData!!.name)
    }

    @Test
    fun seriesInfoHasItsSeasonsEpisodes() {
        val url = ApiEndpoint.playerApiUrl(playList) + "&action=get_series_info&series_id=3001"
        val info = answer { service.getSeriesStreamMeta(url, it) }

        assertEquals("Dockside", info.info!!.name)
        assertEquals(listOf("1", "2"), info.episodeList!!.map { it.id })
        assertEquals(listOf("3001201", "3001202", "3001203"), info.episodeList!![1].episodeList.map { it.id })
    }

    @Test
    fun panelAnswersWithoutDataGoToOnError() {
        val refused = playList.copy(password = "wrong")
        assertNotNull(outcome<List<LiveCategory>> { service.getLiveCategories(ApiEndpoint.liveCategoriesUrl(refused), it) }.exceptionOrNull())
        assertNotNull(outcome { service.getMovieInfo(ApiEndpoint.vodInfoUrl(playList, 999999), it) }.exceptionOrNull())
    }

    @Test
    fun lastPlayedIsKeptUnderTheChosenPlaylist() {
        // as the movie player saves it on pause and reads it back to resume
        answer<Boolean> { service.saveStreamLastPlayed(StreamLastPlayed(2001, StreamType.MOVIE, 40f), it) }

        val history = runBlocking { AppComponent.provideTvDao(component).getHistoryStreams(StreamType.MOVIE, playList.id) }
        assertEquals(listOf(2001), history.map { it.id })
        assertEquals(40f, answer<StreamLastPlayed?> { service.getStreamLastPlayed(StreamLastPlayed(2001, StreamType.MOVIE, 1f), it) }!!.length)
    }
}
