/*
 * Loads series categories and series streams for the current session playlist and exposes them
 * through LiveData for the series screen. Each loader sets loading and does database and network
 * work on an IO coroutine in viewModelScope. It stores fetched rows through tvDao, marks
 * favourites, then publishes streams and streamCount together on the main thread before clearing
 * loading. getSeriesStream downloads and parses the JSON array itself with OkHttp and Gson, and
 * keeps the all-categories result in CacheRegistry, which loadSeriesStream serves before any
 * download. Selected category and stream positions persist in SharedPreferences.
 */
package com.tv.qsmart.screen.series

import android.content.SharedPreferences
import android.net.Uri
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.google.gson.stream.JsonReader
import com.tv.qsmart.db.dao.TvDao
import com.tv.qsmart.model.SeriesCategory
import com.tv.qsmart.model.SeriesStream
import com.tv.qsmart.model.StreamType
import com.tv.qsmart.network.ResponseCallback
import com.tv.qsmart.repository.NetworkService
import dagger.hilt.android.lifecycle.HiltViewModel
import java.io.BufferedInputStream
import java.io.InputStreamReader
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import app.ui.intPreference
import app.ui.stringPreference
import cache.CacheRegistry
import app.session.SessionPlayList

/**
 * getFavouriteStream, getRecentlyWatchedSeries and getSeriesStream return at once, leaving loading
 * unchanged, when the session has no playlist; getSeriesCategories takes the playlist as arguments
 * instead. tvDao is public because SeriesCategoriesCallback writes through it.
 */
@HiltViewModel
class SeriesViewModel @Inject constructor(
    private val networkService: NetworkService,
    sharedPreferences: SharedPreferences,
    val tvDao: TvDao,
    private val sessionPlayList: SessionPlayList
) : ViewModel() {

    /**
     * Holds categories with hidden ids removed; it is filled from the database first, then again
     * from the network callback.
     */
    val categories = MutableLiveData<List<SeriesCategory>>()
    /**
     * The current list shown on screen; every loader sets it before streamCount, which carries its
     * size.
     */
    val streams = MutableLiveData<Array<SeriesStream>>()
    val loading = MutableLiveData<Boolean>()
    val streamCount = MutableLiveData<Int>()

    /**
     * Stored position in the category list; checkAndForceCategoryReset sets it back to 0 when the
     * playlist has no stored series.
     */
    var categoryIndex by sharedPreferences.intPreference("SERIES_CATEGORY_INDEX", 0)
    var streamIndex by sharedPreferences.intPreference("SERIES_STREAM_INDEX", 0)
    var hideSeries by sharedPreferences.stringPreference("HIDE_SERIES", "")

    companion object {
        // One Gson instance serves every parse; Gson is thread-safe, so concurrent loads can share
        // it.
        private val gson = Gson()

        // Reads the body element by element instead of as one string, so a large array is never
        // held whole as text. A missing body yields an empty list. The body, buffered stream and
        // reader are each closed by use, even when parsing throws.
        private fun parseStreams(response: Response): ArrayList<SeriesStream> {
            val result = ArrayList<SeriesStream>()
            val body = response.body ?: return result
            body.use { rb ->
                BufferedInputStream(rb.byteStream(), 65536).use { bis ->
                    val reader = JsonReader(InputStreamReader(bis))
                    // Lenient mode accepts JSON that strict parsing rejects, such as unquoted
                    // names or single-quoted strings.
                    reader.isLenient = true
                    reader.use {
                        // A malformed element or a truncated response aborts parsing, and the
                        // exception reaches the caller.
                        it.beginArray()
                        // Each fromJson call on the reader consumes exactly one array element, so
                        // the loop reads the elements in order.
                        while (it.hasNext()) {
                            val item = gson.fromJson<SeriesStream>(it, SeriesStream::class.java)
                            result.add(item)
                        }
                        it.endArray()
                    }
                }
            }
            return result
        }
    }

    /**
     * Shows favourite series in two passes. The first shows rows already stored for the favourite
     * ids; the second takes the same ids from the full network list, stores them and shows them.
     * loading stays true until the network pass finishes or fails.
     */
    fun getFavouriteStream() {
        val list = sessionPlayList.playList ?: return
        val playlistId = list.id
        loading.postValue(true)
        viewModelScope.launch(Dispatchers.IO) {
            // A hash set makes the series_id lookup in the network filter below constant time.
            val favoriteIds = tvDao.getFavoriteIds(playlistId, "series").toHashSet()
            // With no favourites the network is never queried.
            if (favoriteIds.isEmpty()) {
                withContext(Dispatchers.Main) {
                    streams.value = emptyArray()
                    streamCount.value = 0
                    loading.value = false
                }
                return@launch
            }

            val favouriteStreams = ArrayList<SeriesStream>()
            // Each query gets at most 900 ids; for example, 2000 ids make three queries of 900,
            // 900 and 200.
            favoriteIds.chunked(900).forEach { chunk ->
                val batch = tvDao.getSeriesByIds(playlistId, chunk)
                favouriteStreams.addAll(batch)
            }

            // Cached rows are shown without clearing loading, since the network pass below
            // replaces them.
            if (favouriteStreams.isNotEmpty()) {
                // mark favorites and immediately show cached favorites
                favouriteStreams.forEach { it.is_favorite = true }
                favouriteStreams.sortWith(LastModifiedComparator())
                val mergedArray = favouriteStreams.toTypedArray()
                withContext(Dispatchers.Main) {
                    streams.value = mergedArray
                    streamCount.value = mergedArray.size
                }
            }

            // Fetch favourites from the network and store them in the database
            networkService.getAllStream(object : ResponseCallback<Array<SeriesStream>> {
                override fun onSuccess(response: Array<SeriesStream>) {
                    viewModelScope.launch(Dispatchers.IO) {
                        val targetSeries = response.filter { it.series_id in favoriteIds }
                        // If the network list holds none of the favourites, the cached rows stay
                        // on screen; the list is emptied only when nothing was cached either.
                        if (targetSeries.isEmpty()) {
                            withContext(Dispatchers.Main) {
                                if (favouriteStreams.isEmpty()) {
                                    streams.value = emptyArray()
                                    streamCount.value = 0
                                }
                                loading.value = false
                            }
                            return@launch
                        }

                        val updated = ArrayList<SeriesStream>(targetSeries.size)
                        for (s in targetSeries) {
                            // Copies are tagged with the playlist id before insertion. The result
                            // replaces the cached list entirely, so favourites that are stored but
                            // absent from the response drop off the screen.
                            val withPlaylist = s.copy(playlistId = playlistId)
                            withPlaylist.is_favorite = true
                            updated.add(withPlaylist)
                        }
                        tvDao.insertAllSeries(updated)
                        updated.sortWith(MergedLastModifiedComparator())
                        val outArray = updated.toTypedArray()
                        withContext(Dispatchers.Main) {
                            streams.value = outArray
                            streamCount.value = outArray.size
                            loading.value = false
                        }
                    }
                }

                // On failure the cached rows, if any, remain displayed.
                override fun onError(e: Throwable) {
                    loading.postValue(false)
                }
            })
        }
    }

    /**
     * Lists the stored series for the playlist's SERIES history entries, in the order
     * getHistoryStreams returns them. It reads only the database, and any exception shows an empty
     * list.
     */
    fun getRecentlyWatchedSeries() {
        val list = sessionPlayList.playList ?: return
        val playlistId = list.id
        loading.postValue(true)

        viewModelScope.launch(Dispatchers.IO) {
            try {
                val historyEntries = tvDao.getHistoryStreams(StreamType.SERIES, playlistId)
                if (historyEntries.isEmpty()) {
                    withContext(Dispatchers.Main) {
                        streams.value = emptyArray()
                        streamCount.value = 0
                        loading.value = false
                    }
                    return@launch
                }

                // Each history entry's id is matched against series_id.
                val seriesIds = historyEntries.map { it.id }
                // Fetch in chunks, then restore history order
                val collected = ArrayList<SeriesStream>()
                seriesIds.chunked(900).forEach { chunk ->
                    val batch = tvDao.getSeriesByIds(playlistId, chunk)
                    collected.addAll(batch)
                }

                // Rows come back in database order, so a map by series_id restores history order.
                // Ids with no stored row are skipped, and a repeated history id adds the same
                // series twice. For example, history [7, 3, 9] with no row for 3 gives [7, 9].
                val byId = collected.associateBy { it.series_id }
                val ordered = ArrayList<SeriesStream>()
                seriesIds.forEach { id ->
                    byId[id]?.let { ordered.add(it) }
                }

                withContext(Dispatchers.Main) {
                    streams.value = ordered.toTypedArray()
                    streamCount.value = ordered.size
                    loading.value = false
                }
            } catch (_: Exception) {
                withContext(Dispatchers.Main) {
                    streams.value = emptyArray()
                    streamCount.value = 0
                    loading.value = false
                }
            }
        }
    }

    /**
     * Downloads the series list at url, replaces the matching stored rows, and publishes them
     * newest first. The url's category_id query parameter sets the scope: missing, empty or 0
     * means all categories, and anything else means only that category. On a non-success status or
     * any exception, loading clears and streams keeps its previous value.
     */
    fun getSeriesStream(url: String) {
        val list = sessionPlayList.playList ?: return
        val playlistId = list.id
        loading.postValue(true)

        viewModelScope.launch(Dispatchers.IO) {
            try {
                // If parsing throws, the request is treated as all categories instead of aborting.
                val categoryId = try {
                    Uri.parse(url).getQueryParameter("category_id")
                } catch (_: Exception) {
                    null
                }
                val isAllCategories = categoryId.isNullOrEmpty() || categoryId == "0"

                // A new client is built per call. A read may stall up to 300 seconds between bytes
                // before failing, and retryOnConnectionFailure retries connection problems.
                val builder = OkHttpClient.Builder()
                builder.connectTimeout(30, TimeUnit.SECONDS)
                builder.readTimeout(300, TimeUnit.SECONDS)
                builder.writeTimeout(60, TimeUnit.SECONDS)
                builder.retryOnConnectionFailure(true)
                val client = builder.build()

                val requestBuilder = Request.Builder()
                requestBuilder.url(url)
                val request = requestBuilder.build()
                // execute blocks this IO thread until the response headers arrive; parseStreams
                // reads and closes the body later.
                val response = client.newCall(request).execute()

                // A failed response is closed here, since parseStreams is skipped.
                if (!response.isSuccessful) {
                    response.close()
                    withContext(Dispatchers.Main) { loading.value = false }
                    return@launch
                }

                var result = parseStreams(response)

                // In all-categories mode only the first entry for each series_id is kept; for
                // example, ids [5, 8, 5] become [5, 8].
                if (isAllCategories) {
                    val seen = HashSet<Int>()
                    val deduped = ArrayList<SeriesStream>()
                    for (stream in result) {
                        if (seen.add(stream.series_id)) {
                            deduped.add(stream)
                        }
                    }
                    result = deduped
                }

                val streamsWithPlaylist = ArrayList<SeriesStream>(result.size)
                result.forEach { stream ->
                    val effectiveCategoryId = if (!isAllCategories && categoryId != null) categoryId else stream.category_id
                    streamsWithPlaylist.add(stream.copy(playlistId = playlistId, category_id = effectiveCategoryId))
                }

                // Deleting the old scope before inserting drops stored rows that are absent from
                // the new response. That scope is the whole playlist for all categories, or only
                // that category's rows.
                if (isAllCategories) {
                    tvDao.deleteSeriesByPlaylist(playlistId)
                } else if (categoryId != null) {
                    tvDao.deleteSeriesByCategory(playlistId, categoryId)
                }

                // Rows are inserted 1000 per insertAllSeries call.
                streamsWithPlaylist.chunked(1000).forEach { chunk ->
                    tvDao.insertAllSeries(chunk)
                }

                // Favourite flags are applied to the in-memory rows after they are stored.
                val favoriteIds = tvDao.getFavoriteIds(playlistId, "series").toHashSet()
                streamsWithPlaylist.forEach { s -> s.is_favorite = favoriteIds.contains(s.series_id) }

                // Newest last_modified first.
                streamsWithPlaylist.sortWith(SeriesStreamLastModifiedComparator())
                val finalArray = streamsWithPlaylist.toTypedArray()
                // Only the all-categories result is cached, and loadSeriesStream then serves it
                // whatever url it is given.
                if (isAllCategories) CacheRegistry.seriesStreams = finalArray

                withContext(Dispatchers.Main) {
                    streams.value = finalArray
                    streamCount.value = finalArray.size
                    loading.value = false
                }
            } catch (_: Exception) {
                withContext(Dispatchers.Main) {
                    loading.value = false
                }
            }
        }
    }

    /**
     * Publishes the cached all-categories array when CacheRegistry holds one, even if url names a
     * single category; otherwise it downloads through getSeriesStream. The cached path uses
     * postValue, so any thread may call it.
     */
    fun loadSeriesStream(url: String) {
        // Serve the cached full series list when available
        val cachedSeries = CacheRegistry.seriesStreams
        if (cachedSeries != null) {
            streams.postValue(cachedSeries)
            streamCount.postValue(cachedSeries.size)
            loading.postValue(false)
            return
        }
        // No cache, fetch streams async
        getSeriesStream(url)
    }

    /**
     * Publishes stored categories first when there are any, then always asks the network.
     * SeriesCategoriesCallback then replaces the stored set and publishes again, so observers may
     * receive categories twice.
     */
    fun getSeriesCategories(playlistString: String, playlistId: Int, url: String) {
        viewModelScope.launch(Dispatchers.IO) {
            // Immediate fetch from database if available
            val dbCategories = tvDao.getSeriesCategoriesByPlaylist(playlistString)
            if (dbCategories.isNotEmpty()) {
                val hiddenIds = tvDao.getHiddenCategoryIds("series", playlistId)
                val filtered = dbCategories.filter { it.category_id !in hiddenIds }
                categories.postValue(filtered)
            }
            // Always fetch categories from the API
            networkService.getSeriesCategories(url, SeriesCategoriesCallback(this@SeriesViewModel, playlistString, playlistId))
        }
    }

    /**
     * When the session playlist has no stored series, resets the saved category position to 0 on
     * the main thread; otherwise it leaves it as is. Without a session playlist it does nothing.
     */
    fun checkAndForceCategoryReset() {
        viewModelScope.launch(Dispatchers.IO) {
            val playlist = sessionPlayList.playList ?: return@launch
            val seriesCount = tvDao.getSeriesCount(playlist.id)
            if (seriesCount == 0) {
                withContext(Dispatchers.Main) {
                    categoryIndex = 0
                }
            }
        }
    }

}
