package com.tv.qsmart.db

import androidx.room.Room
import com.tv.qsmart.model.Favorite
import com.tv.qsmart.model.HiddenCategory
import com.tv.qsmart.model.LiveStream
import com.tv.qsmart.model.MovieCategory
import com.tv.qsmart.model.MovieStream
import com.tv.qsmart.model.SeriesStream
import com.tv.qsmart.model.StreamLastPlayed
import com.tv.qsmart.model.StreamType
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** TvDao's queries on an in-memory AppDatabase, as the screens call them. */
@RunWith(RobolectricTestRunner::class)
class TvDaoTest {
    private val db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), AppDatabase::class.java).build()
    private val dao = db.tvDao()

    @After
    fun close() = db.close()

    private fun movie(id: Int, playlistId: Int) = MovieStream(id, playlistId, "m$id", "movie", null, null, "11")
    private fun series(id: Int, playlistId: Int, cat: String) =
        SeriesStream(id, playlistId, "s$id", null, null, null, null, null, null, null, rating = "7", episode_run_time = "45", category_id = cat)
    private fun live(id: String, url: String) = LiveStream(id, "c$id", id, "", null, "0", "", null, "1", 0, url)

    @Test
    fun favouritesArePerPlaylistAndType() = runBlocking {
        dao.insertFavorites(listOf(Favorite(2001, 1, "movie"), Favorite(2002, 1, "movie"), Favorite(2001, 1, "series"), Favorite(2001, 2, "movie")))
        dao.deleteFavorite(2002, 1, "movie")

        assertEquals(listOf(2001), dao.getFavoriteIds(1, "movie"))
        assertTrue(dao.isFavorite(2001, 2, "movie"))
        assertFalse(dao.isFavorite(2002, 1, "movie"))
        assertTrue(dao.isFavorite(2001, 1, "series"))
    }

    @Test
    fun lastPlayedKeepsOneEntryPerStreamTypeAndPlaylistNewestFirst() = runBlocking {
        dao.saveStreamLastPlayed(StreamLastPlayed(2001, StreamType.MOVIE, 10f, 1, timestamp = 100))
        dao.saveStreamLastPlayed(StreamLastPlayed(2002, StreamType.MOVIE, 20f, 1, timestamp = 200))
        dao.saveStreamLastPlayed(StreamLastPlayed(2001, StreamType.MOVIE, 55f, 1, timestamp = 300))
        dao.insertLastPlayedStream(StreamLastPlayed(2001, StreamType.EPISODE, 5f, 1, timestamp = 400))

        assertEquals(listOf(2001, 2002), dao.getHistoryStreams(StreamType.MOVIE, 1).map { it.id })
        assertEquals(55f, dao.getStreamLastPlayed(StreamLastPlayed(2001, StreamType.MOVIE, 0f, 1))!!.length)
        assertEquals(StreamType.EPISODE, dao.selectAllTimeLastPlayedStream(StreamType.EPISODE, 1).single().streamType)
        assertNull(dao.selectTimeLastPlayedStream(2001, StreamType.MOVIE, 2))
    }

    @Test
    fun hiddenCategoriesArePerTypeAndPlaylist() = runBlocking {
        dao.insertHiddenCategory(HiddenCategory("11", "movie", 1))
        dao.insertHiddenCategory(HiddenCategory("12", "movie", 1))
        dao.insertHiddenCategory(HiddenCategory("11", "live", 1))
        dao.insertHiddenCategory(HiddenCategory("13", "movie", 2))
        dao.deleteHiddenCategory("11", "movie", 1)

        assertEquals(listOf("12"), dao.getHiddenCategoryIds("movie", 1))
        assertEquals(listOf("11"), dao.getHiddenCategoryIds("live", 1))
    }

    @Test
    fun deletesReachOnlyTheirPlaylist() = runBlocking {
        dao.insertAllMovies(listOf(movie(2001, 1), movie(2001, 2)))
        dao.insertAllSeries(listOf(series(3001, 1, "21"), series(3002, 1, "22"), series(3001, 2, "21")))
        dao.insertMovieCategories(listOf(MovieCategory("11", "Action", "a"), MovieCategory("11", "Action", "b")))
        dao.insertAllStreams(listOf(live("1001", "a"), live("1001", "b")))

        dao.deleteMoviesByPlaylist(1)
        dao.deleteSeriesByCategory(1, "21")
        dao.deleteMovieCategoriesByPlaylist("a")
        dao.clearAndInsertStreams("a", listOf(live("1002", "a")))

        assertEquals(0, dao.getAllMovieStream(1).size)
        assertEquals(1, dao.getAllMovieStream(2).size)
        assertEquals(listOf(3002), dao.getAllSeries(1).map { it.series_id })
        assertEquals(1, dao.getSeriesCount(2))
        assertEquals(listOf("b"), (dao.getMovieCategoriesByPlaylist("a") + dao.getMovieCategoriesByPlaylist("b")).map { it.playlistUrl })
        assertEquals(listOf("1002"), dao.getStreamsByPlaylist("a").map { it.stream_id })
        assertEquals(1, dao.getStreamsCount("b"))
    }
}
