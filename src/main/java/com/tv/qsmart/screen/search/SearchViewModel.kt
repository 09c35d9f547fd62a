/*
 * Loads live, movie and series catalogs and their categories for one playlist. Each loader first
 * publishes whatever TvDao already holds for that playlist, then fetches JSON over HTTP, replaces
 * the stored rows and publishes the fresh list. If the request, parsing or storing fails, the
 * cached data stays in place. Stream lists are parsed element by element from the response stream,
 * while category lists are parsed from the whole body as text. getEPGInfo returns a lambda that
 * starts EPG requests for one Job per stream; those jobs are kept in pendingJobs until
 * cancelPendingJobs cancels them.
 */
package com.tv.qsmart.screen.search

import android.content.SharedPreferences
import android.util.Base64
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.search.callbacks.EpgLoadCallback
import app.ui.intPreference
import app.ui.stringPreference
import app.session.SessionPlayList
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.stream.JsonReader
import com.google.gson.reflect.TypeToken
import com.tv.qsmart.db.dao.TvDao
import com.tv.qsmart.model.EpgData
import com.tv.qsmart.model.LiveCategory
import com.tv.qsmart.model.LiveStream
import com.tv.qsmart.model.MovieCategory
import com.tv.qsmart.model.MovieStream
import com.tv.qsmart.model.PlayList
import com.tv.qsmart.model.SeriesCategory
import com.tv.qsmart.model.SeriesStream
import com.tv.qsmart.network.ResponseCallback
import com.tv.qsmart.repository.NetworkService
import com.tv.qsmart.util.ApiEndpoint
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import java.io.BufferedInputStream
import java.io.InputStreamReader
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

@HiltViewModel
class SearchViewModel @Inject constructor(
    private val networkService: NetworkService,
    sharedPreferences: SharedPreferences,
    private val tvDao: TvDao,
    private val sessionPlayList: SessionPlayList,
) : ViewModel() {

    /**
     * One Gson instance is shared by all three stream loaders and every instance of this class.
     */
    companion object {
        private val gson = Gson()

        /**
         * Builds a new client on every call, so no connection pool is shared between requests.
         * Connect may take 30 s, each read up to 300 s and each write up to 60 s.
         */
        private fun createHttpClient(): OkHttpClient = OkHttpClient.Builder().apply {
            connectTimeout(30L, TimeUnit.SECONDS)
            readTimeout(300L, TimeUnit.SECONDS)
            writeTimeout(60L, TimeUnit.SECONDS)
            retryOnConnectionFailure(true)
        }.build()
    }

    /**
     * Null or empty input gives "". Input that Base64.decode rejects is returned unchanged rather
     * than throwing, so callers cannot tell decoded text from the original.
     */
    fun decodeBase64(value: String?): String {
        if (value.isNullOrEmpty()) return ""
        return try {
            String(Base64.decode(value, Base64.DEFAULT), Charsets.UTF_8)
        } catch (e: Exception) {
            value
        }
    }

    /**
     * Runs the request synchronously and blocks the calling thread, so it must be called from an
     * IO coroutine. The caller owns the Response and must close it or consume its body.
     */
    private fun requestOf(url: String): Response {
        val client = createHttpClient()
        val builder = Request.Builder()
        builder.url(url)
        return client.newCall(builder.build()).execute()
    }

    val liveCategories = MutableLiveData<List<LiveCategory>>()
    val movieCategoriesLiveData = MutableLiveData<List<MovieCategory>>()
    val seriesCategoriesLiveData = MutableLiveData<List<SeriesCategory>>()
    val liveStreamsLiveData = MutableLiveData<Array<LiveStream>>()
    val movieStreamsLiveData = MutableLiveData<Array<MovieStream>>()
    val seriesStreamsLiveData = MutableLiveData<Array<SeriesStream>>()
    /**
     * Starts as an empty map keyed by stream id. getEPGInfo skips any stream whose id is already a
     * key.
     */
    val epgDataLiveData = MutableLiveData<MutableMap<String, EpgData>>(mutableMapOf())
    /**
     * Read by getEPGInfo to decide whether a request's position is still near the one on screen.
     */
    val streamPositionLiveData = MutableLiveData<Int>()

    val maxRetries = 3

    val categoryIndexLiveData = MutableLiveData(1)
    private val pin by sharedPreferences.stringPreference("PIN", "")
    val epgTime by sharedPreferences.stringPreference("EPG_TIME", "0")
    private val categoryIndexPref by sharedPreferences.intPreference("MOVIE_CATEGORY_INDEX", 1)
    private val streamIndexPref by sharedPreferences.intPreference("MOVIE_STREAM_INDEX", 0)
    /**
     * Holds the jobs that getEPGInfo handed to EpgLoadCallback, so they can be cancelled as a
     * group.
     */
    val pendingJobs = ArrayList<Job>()

    /**
     * Cancels every tracked job and then empties the list, so a job is never cancelled twice
     * through this list.
     */
    fun cancelPendingJobs() {
        pendingJobs.forEach { it.cancel() }
        pendingJobs.clear()
    }

    /**
     * postValue applies the value later on the main thread, so reading
     * streamPositionLiveData.value right after this call can still return the old position.
     */
    fun setStreamPosition(position: Int) {
        streamPositionLiveData.postValue(position)
    }

    /**
     * These are assigned only by the loaders below. Reading one before its loader has published
     * cached or network data throws UninitializedPropertyAccessException.
     */
    lateinit var allLives: Array<LiveStream>
    lateinit var allMovies: Array<MovieStream>
    lateinit var allSeries: Array<SeriesStream>
    lateinit var movieCategoryList: List<MovieCategory>
    lateinit var seriesCategoryList: List<SeriesCategory>

    // Requests EPG data only for streams near the current position that have none loaded yet.
    fun getEPGInfo(streams: Array<LiveStream>, playList: PlayList, position: Int): (Long) -> Unit = { time ->
        for (stream in streams) {
            // The URL is built before the checks, so it is also computed for streams that end up
            // skipped.
            val epgUrl = ApiEndpoint.liveSimpleDataTableUrl(playList, stream)
            // Every stream gets its own Job. A skipped stream's Job is cancelled at once and never
            // tracked.
            val job = Job()
            // position is fixed when the lambda is created, but the current position is read again
            // on each iteration. With position 10, a current position of 14 gives a distance of 4
            // and is kept, while 15 gives 5 and is skipped. The distance does not depend on the
            // stream, so unless the position changes mid-loop, either every stream passes this
            // check or none does.
            val currentPosition = streamPositionLiveData.value ?: 0
            if (abs(position - currentPosition) > 4) {
                job.cancel()
                continue
            }
            val streamId = stream.stream_id
            if (streamId == null) {
                job.cancel()
                continue
            }
            // Avoids a second request for a stream whose EPG entry is already present.
            if (epgDataLiveData.value?.containsKey(streamId) == true) {
                job.cancel()
                continue
            }
            // The job is tracked before the request starts, so cancelPendingJobs can reach it
            // while the request is running. The callback receives the job, the time passed to the
            // lambda and the stream id.
            pendingJobs.add(job)
            networkService.getLiveStreamMeta(epgUrl, EpgLoadCallback(this, job, time, streamId))
        }
    }

    /**
     * Publishes the cached rows first, so the UI has data before the network answers. Any
     * exception inside runCatching is discarded, which leaves the cached array in place.
     */
    suspend fun getAllLives(playlistId: String, queryUrl: String): Unit = withContext(Dispatchers.IO) {
        val cached = tvDao.getStreamsByPlaylist(playlistId)
        if (cached.isNotEmpty()) {
            val cachedArray = cached.toTypedArray()
            allLives = cachedArray
            withContext(Dispatchers.Main) { liveStreamsLiveData.value = cachedArray }
        }

        runCatching {
            val response = requestOf(queryUrl)
            // A non-2xx response is closed and ignored, which keeps the cache.
            if (!response.isSuccessful) {
                response.close()
                return@runCatching
            }
            val streams = ArrayList<LiveStream>()
            response.body?.use {
                // Reading element by element through a 64 KB buffer avoids holding the whole body
                // as a single string. Lenient mode tolerates JSON that is not strictly well
                // formed.
                val reader = JsonReader(InputStreamReader(BufferedInputStream(it.byteStream(), 65536)))
                reader.isLenient = true
                try {
                    reader.beginArray()
                    while (reader.hasNext()) {
                        val stream: LiveStream = gson.fromJson(reader, TypeToken.get(LiveStream::class.java))
                        // Tags each row with the playlist before storing, so clearAndInsertStreams
                        // and getStreamsByPlaylist refer to the same rows.
                        stream.playlistUrl = playlistId
                        streams.add(stream)
                    }
                    reader.endArray()
                } catch (e: JsonSyntaxException) {
                    streams.clear()
                } finally {
                    reader.close()
                }
            }

            if (streams.isEmpty()) return@runCatching

            // For live streams the stored rows are replaced before the new array is published.
            // Movies and series publish first and replace the rows afterwards.
            tvDao.clearAndInsertStreams(playlistId, streams)
            val streamsArray = streams.toTypedArray()
            allLives = streamsArray
            withContext(Dispatchers.Main) { liveStreamsLiveData.value = streamsArray }
        }
    }

    suspend fun getAllMovies(playlistUrl: Int, queryUrl: String): Unit = withContext(Dispatchers.IO) {
        val cached = tvDao.getAllMovieStream(playlistUrl)
        if (cached.isNotEmpty()) {
            // Newest first, by the numeric value of added. A null or non-numeric added counts as 0
            // and sorts last, so "200", "100" and null come out in that order.
            val cachedSorted = cached.sortedByDescending { it.added?.toLongOrNull() ?: 0L }.toTypedArray()
            allMovies = cachedSorted
            withContext(Dispatchers.Main) { movieStreamsLiveData.value = cachedSorted }
        }

        runCatching {
            val response = requestOf(queryUrl)
            if (!response.isSuccessful) {
                response.close()
                return@runCatching
            }
            val movies = ArrayList<MovieStream>()
            response.body?.use {
                val reader = JsonReader(InputStreamReader(BufferedInputStream(it.byteStream(), 65536)))
                reader.isLenient = true
                try {
                    reader.beginArray()
                    while (reader.hasNext()) {
                        val stream: MovieStream = gson.fromJson(reader, TypeToken.get(MovieStream::class.java))
                        movies.add(stream)
                    }
                    reader.endArray()
                } catch (e: JsonSyntaxException) {
                    movies.clear()
                } finally {
                    reader.close()
                }
            }

            if (movies.isEmpty()) return@runCatching

            // Rows are stored unsorted; the order comes only from sorting again when they are read
            // back.
            val entities = movies.map { m -> m.copy(playlistId = playlistUrl) }
            val entitiesSorted = entities.sortedByDescending { it.added?.toLongOrNull() ?: 0L }.toTypedArray()
            allMovies = entitiesSorted
            withContext(Dispatchers.Main) { movieStreamsLiveData.value = entitiesSorted }

            // Deleting before inserting drops rows for this playlist that no longer appear in the
            // response.
            tvDao.deleteMoviesByPlaylist(playlistUrl)
            tvDao.insertAllMovies(entities)
        }
    }

    /**
     * Same flow and sorting as getAllMovies, applied to series rows.
     */
    suspend fun getAllSeries(playlistUrl: Int, queryUrl: String): Unit = withContext(Dispatchers.IO) {
        val cached = tvDao.getAllSeries(playlistUrl)
        if (cached.isNotEmpty()) {
            val cachedSorted = cached.sortedByDescending { it.added?.toLongOrNull() ?: 0L }.toTypedArray()
            allSeries = cachedSorted
            withContext(Dispatchers.Main) { seriesStreamsLiveData.value = cachedSorted }
        }

        runCatching {
            val response = requestOf(queryUrl)
            if (!response.isSuccessful) {
                response.close()
                return@runCatching
            }
            val seriesList = ArrayList<SeriesStream>()
            response.body?.use {
                val reader = JsonReader(InputStreamReader(BufferedInputStream(it.byteStream(), 65536)))
                reader.isLenient = true
                try {
                    reader.beginArray()
                    while (reader.hasNext()) {
                        val stream: SeriesStream = gson.fromJson(reader, TypeToken.get(SeriesStream::class.java))
                        seriesList.add(stream)
                    }
                    reader.endArray()
                } catch (e: JsonSyntaxException) {
                    seriesList.clear()
                } finally {
                    reader.close()
                }
            }

            if (seriesList.isEmpty()) return@runCatching

            val entities = seriesList.map { s -> s.copy(playlistId = playlistUrl) }
            val entitiesSorted = entities.sortedByDescending { it.added?.toLongOrNull() ?: 0L }.toTypedArray()
            allSeries = entitiesSorted
            withContext(Dispatchers.Main) { seriesStreamsLiveData.value = entitiesSorted }

            tvDao.deleteSeriesByPlaylist(playlistUrl)
            tvDao.insertAllSeries(entities)
        }
    }

    /**
     * The cached categories are posted first. The network call goes through NetworkService with a
     * callback instead of requestOf.
     */
    fun getLiveCategory(playlistId: String, queryUrl: String) {
        viewModelScope.launch(Dispatchers.IO) {
            val cached = tvDao.getCategoriesByPlaylist(playlistId)
            if (cached.isNotEmpty()) {
                liveCategories.postValue(cached)
            }

            networkService.getLiveCategories(queryUrl, object : ResponseCallback<List<LiveCategory>> {
                // The error is logged only when there was no cache to show.
                override fun onError(e: Throwable) {
                    if (cached.isEmpty()) android.util.Log.e("SearchViewModel", e.toString())
                }

                override fun onSuccess(response: List<LiveCategory>) {
                    // The callback may run outside this coroutine, so the database write starts a
                    // new IO coroutine. An empty response still clears the stored categories and
                    // posts an empty list.
                    viewModelScope.launch(Dispatchers.IO) {
                        val entities = response.map { cat -> cat.copy(playlistUrl = playlistId) }
                        tvDao.deleteCategoriesByPlaylist(playlistId)
                        tvDao.insertCategories(entities)
                        liveCategories.postValue(entities)
                    }
                }
            })
        }
    }

    fun getMovieCategory(playlistId: String, queryUrl: String) {
        viewModelScope.launch(Dispatchers.IO) {
            val cached = tvDao.getMovieCategoriesByPlaylist(playlistId)
            if (cached.isNotEmpty()) {
                movieCategoryList = cached
                movieCategoriesLiveData.postValue(cached)
            }

            // The whole body is read as a string, which also closes it. A missing body becomes "",
            // which JSONArray rejects, and the error is logged.
            runCatching {
                val response = requestOf(queryUrl)
                if (!response.isSuccessful) {
                    response.close()
                    return@runCatching
                }
                val json = response.body?.string() ?: ""

                val categories = ArrayList<MovieCategory>()
                try {
                    val arr = JSONArray(json)
                    for (i in 0 until arr.length()) {
                        val obj = arr.getJSONObject(i)
                        // Prefers category_id and category_name and falls back to id and name. For
                        // example, {"id":"7","name":"Drama"} gives MovieCategory("7", "Drama",
                        // playlistId). Entries without any id are dropped.
                        val catId = obj.optString("category_id", obj.optString("id"))
                        val catName = obj.optString("category_name", obj.optString("name"))
                        if (catId.isNotEmpty()) {
                            categories.add(MovieCategory(catId, catName, playlistId))
                        }
                    }
                    // An empty result keeps the cached categories instead of wiping them.
                    if (categories.isEmpty()) return@runCatching

                    tvDao.deleteMovieCategoriesByPlaylist(playlistId)
                    tvDao.insertMovieCategories(categories)
                    movieCategoryList = categories
                    movieCategoriesLiveData.postValue(categories)
                } catch (e: Exception) {
                    android.util.Log.e("SearchViewModel", e.toString())
                }
            }
        }
    }

    /**
     * Same parsing and fallback keys as getMovieCategory, storing SeriesCategory rows.
     */
    fun getSeriesCategory(playlistId: String, queryUrl: String) {
        viewModelScope.launch(Dispatchers.IO) {
            val cached = tvDao.getSeriesCategoriesByPlaylist(playlistId)
            if (cached.isNotEmpty()) {
                seriesCategoryList = cached
                seriesCategoriesLiveData.postValue(cached)
            }

            runCatching {
                val response = requestOf(queryUrl)
                if (!response.isSuccessful) {
                    response.close()
                    return@runCatching
                }
                val json = response.body?.string() ?: ""

                val categories = ArrayList<SeriesCategory>()
                try {
                    val arr = JSONArray(json)
                    for (i in 0 until arr.length()) {
                        val obj = arr.getJSONObject(i)
                        val catId = obj.optString("category_id", obj.optString("id"))
                        val catName = obj.optString("category_name", obj.optString("name"))
                        if (catId.isNotEmpty()) {
                            categories.add(SeriesCategory(catId, catName, playlistId))
                        }
                    }
                    // As with movie categories, an empty result leaves the stored series
                    // categories untouched.
                    if (categories.isEmpty()) return@runCatching

                    tvDao.deleteSeriesCategoriesByPlaylist(playlistId)
                    tvDao.insertSeriesCategories(categories)
                    seriesCategoryList = categories
                    seriesCategoriesLiveData.postValue(categories)
                } catch (e: Exception) {
                    android.util.Log.e("SearchViewModel", e.toString())
                }
            }
        }
    }
}
