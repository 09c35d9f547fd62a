package com.tv.qsmart.db.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.TypeConverters
import androidx.room.Update
import com.tv.qsmart.model.Converters
import com.tv.qsmart.model.Favorite
import com.tv.qsmart.model.HiddenCategory
import com.tv.qsmart.model.LiveCategory
import com.tv.qsmart.model.LiveStream
import com.tv.qsmart.model.MovieCategory
import com.tv.qsmart.model.MovieStream
import com.tv.qsmart.model.PlayList
import com.tv.qsmart.model.SeriesCategory
import com.tv.qsmart.model.SeriesStream
import com.tv.qsmart.model.StreamLastPlayed
import com.tv.qsmart.model.StreamType
import kotlinx.coroutines.flow.Flow

/**
 * Live rows and categories are keyed by playlist url; movies, series, favourites, history and
 * hidden categories by playlist id. Every insert replaces the row with the same key.
 */
@Dao
@TypeConverters(Converters::class)
abstract class TvDao {

    // Hidden and locked categories; type is "live", "movie", "series", "HIDE_LIVE", "HIDE_MOVIE"
    // or "LOCK_CATEGORY".
    @Query("SELECT categoryId FROM hiddenCategories WHERE type = :type AND playlistId = :playlistId")
    abstract suspend fun getHiddenCategoryIds(type: String, playlistId: Int): List<String>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun insertHiddenCategory(hiddenCategory: HiddenCategory)

    @Query("DELETE FROM hiddenCategories WHERE categoryId = :categoryId AND type = :type AND playlistId = :playlistId")
    abstract suspend fun deleteHiddenCategory(categoryId: String, type: String, playlistId: Int)

    // Live categories
    @Query("SELECT * FROM live_categories WHERE playlistUrl = :playlistUrl")
    abstract suspend fun getCategoriesByPlaylist(playlistUrl: String): List<LiveCategory>

    @Query("SELECT * FROM live_categories WHERE playlistUrl = :playlistUrl")
    abstract fun getCategoriesFlow(playlistUrl: String): Flow<List<LiveCategory>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun insertCategories(categories: List<LiveCategory>)

    @Query("DELETE FROM live_categories WHERE playlistUrl = :playlistUrl")
    abstract suspend fun deleteCategoriesByPlaylist(playlistUrl: String)

    // Live streams, read back in the order they were stored
    @Query("SELECT * FROM live_streams WHERE playlistUrl = :playlistUrl ORDER BY rowid")
    abstract suspend fun getStreamsByPlaylist(playlistUrl: String): List<LiveStream>

    @Query("SELECT COUNT(*) FROM live_streams WHERE playlistUrl = :playlistUrl")
    abstract suspend fun getStreamsCount(playlistUrl: String): Int

    @Query("SELECT * FROM live_streams WHERE playlistUrl = :playlistUrl ORDER BY rowid LIMIT :limit OFFSET :offset")
    abstract suspend fun getLiveStreamsChunked(playlistUrl: String, limit: Int, offset: Int): List<LiveStream>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun insertAllStreams(streams: List<LiveStream>)

    @Query("DELETE FROM live_streams WHERE playlistUrl = :playlistUrl")
    abstract suspend fun deleteStreamsByPlaylist(playlistUrl: String)

    @Transaction
    open suspend fun clearAndInsertStreams(playlistUrl: String, streams: List<LiveStream>) {
        deleteStreamsByPlaylist(playlistUrl)
        insertAllStreams(streams)
    }

    // Movie and series categories
    @Query("SELECT * FROM movie_categories WHERE playlistUrl = :playlistUrl")
    abstract suspend fun getMovieCategoriesByPlaylist(playlistUrl: String): List<MovieCategory>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun insertMovieCategories(categories: List<MovieCategory>)

    @Query("DELETE FROM movie_categories WHERE playlistUrl = :playlistUrl")
    abstract suspend fun deleteMovieCategoriesByPlaylist(playlistUrl: String)

    @Query("SELECT * FROM series_categories WHERE playlistUrl = :playlistUrl")
    abstract suspend fun getSeriesCategoriesByPlaylist(playlistUrl: String): List<SeriesCategory>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun insertSeriesCategories(categories: List<SeriesCategory>)

    @Query("DELETE FROM series_categories WHERE playlistUrl = :playlistUrl")
    abstract suspend fun deleteSeriesCategoriesByPlaylist(playlistUrl: String)

    // Movies
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun insertMovie(movieStream: MovieStream)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun saveMovieStream(movieStream: MovieStream)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun insertAllMovies(movies: List<MovieStream>)

    @Query("SELECT * FROM movieStream WHERE playlistId = :playlistId")
    abstract suspend fun getAllMovieStream(playlistId: Int): List<MovieStream>

    @Query("DELETE FROM movieStream WHERE playlistId = :playlistId")
    abstract suspend fun deleteMoviesByPlaylist(playlistId: Int)

    // Series
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun insertSeries(seriesStream: SeriesStream)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun insertAllSeries(series: List<SeriesStream>)

    @Query("SELECT * FROM seriesStream WHERE playlistId = :playlistId")
    abstract suspend fun getAllSeries(playlistId: Int): List<SeriesStream>

    @Query("SELECT * FROM seriesStream WHERE playlistId = :playlistId AND series_id IN (:ids)")
    abstract suspend fun getSeriesByIds(playlistId: Int, ids: List<Int>): List<SeriesStream>

    @Query("SELECT COUNT(*) FROM seriesStream WHERE playlistId = :playlistId")
    abstract suspend fun getSeriesCount(playlistId: Int): Int

    @Query("DELETE FROM seriesStream WHERE playlistId = :playlistId")
    abstract suspend fun deleteSeriesByPlaylist(playlistId: Int)

    @Query("DELETE FROM seriesStream WHERE playlistId = :playlistId AND category_id = :categoryId")
    abstract suspend fun deleteSeriesByCategory(playlistId: Int, categoryId: String)

    // Favourites; type is "movie" or "series"
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun insertFavorites(favorites: List<Favorite>)

    @Query("DELETE FROM favorites WHERE stream_id = :streamId AND playlistId = :playlistId AND type = :type")
    abstract suspend fun deleteFavorite(streamId: Int, playlistId: Int, type: String)

    @Query("SELECT EXISTS(SELECT 1 FROM favorites WHERE stream_id = :streamId AND playlistId = :playlistId AND type = :type)")
    abstract suspend fun isFavorite(streamId: Int, playlistId: Int, type: String): Boolean

    @Query("SELECT stream_id FROM favorites WHERE playlistId = :playlistId AND type = :type")
    abstract suspend fun getFavoriteIds(playlistId: Int, type: String): List<Int>

    // Playlists
    @Query("SELECT * FROM playlists")
    abstract suspend fun getAllPlaylists(): List<PlayList>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun insertAllPlaylists(playlists: List<PlayList>)

    @Update
    abstract suspend fun updatePlaylist(playlist: PlayList)

    @Delete
    abstract suspend fun deletePlaylists(playlists: List<PlayList>)

    // Last played and history
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun insertLastPlayedStream(streamLastPlayed: StreamLastPlayed)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun saveStreamLastPlayed(streamLastPlayed: StreamLastPlayed)

    @Query("SELECT * FROM streamLastPlayed WHERE id = :id AND type = :type AND playlistId = :playlistId")
    abstract suspend fun selectTimeLastPlayedStream(id: Int, type: StreamType, playlistId: Int): StreamLastPlayed?

    @Query("SELECT * FROM streamLastPlayed WHERE type = :type AND playlistId = :playlistId")
    abstract suspend fun selectAllTimeLastPlayedStream(type: StreamType, playlistId: Int): List<StreamLastPlayed>

    @Query("SELECT * FROM streamLastPlayed WHERE type = :type AND playlistId = :playlistId ORDER BY timestamp DESC")
    abstract suspend fun getHistoryStreams(type: StreamType, playlistId: Int): List<StreamLastPlayed>

    /** The stored entry with the given entry's id, type and playlist, or null. */
    open suspend fun getStreamLastPlayed(streamLastPlayed: StreamLastPlayed): StreamLastPlayed? =
        selectTimeLastPlayedStream(streamLastPlayed.id, streamLastPlayed.streamType, streamLastPlayed.playlistId)
}
