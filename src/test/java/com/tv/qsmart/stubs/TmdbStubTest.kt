package com.tv.qsmart.stubs

import com.tv.qsmart.StubServers
import com.tv.qsmart.screen.movieinfo.MovieInfo
import com.tv.qsmart.screen.movieinfo.tmdbImages
import com.tv.qsmart.screen.movieinfo.tmdbTrailers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The stand-in TMDB proxy, through the movie screen's own TMDB calls on its `.example` host. */
@RunWith(RobolectricTestRunner::class)
class TmdbStubTest {
    @Test
    fun proxyAnswersTheMovieScreenAndNotFoundForAnUnknownTitle() {
        StubServers.start()
        val screen = Robolectric.buildActivity(MovieInfo::class.java).get()
        assertEquals(listOf("lhTrailer01"), runBlocking { tmdbTrailers(screen, 910001) }.map { it.key })
        assertEquals(2, runBlocking { tmdbImages(screen, 910001) }.first.size)
        assertTrue(runBlocking { tmdbTrailers(screen, 910099) }.isEmpty())
    }
}
