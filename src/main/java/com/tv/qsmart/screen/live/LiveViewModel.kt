/*
 * Backs the live TV screen. It loads streams and categories from the local database first and then
 * refreshes them from the network. Streams are indexed in two in-memory maps that share the lock
 * on streamsByKey, are replaced as a whole by cacheStreams, and are read by the category and
 * favorite lookups. Categories reach observers only through the database flow collected in
 * getLiveCategory, which re-emits after network results are inserted. loadEpg finds the programme
 * running at a tap time, and the remaining properties read and write settings stored in
 * SharedPreferences.
 */
package com.tv.qsmart.screen.live

import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.ui.intPreference
import app.ui.stringPreference
import com.tv.qsmart.db.dao.TvDao
import com.tv.qsmart.model.EpgData
import com.tv.qsmart.model.EpgListing
import com.tv.qsmart.model.HiddenCategory
import com.tv.qsmart.model.LiveCategory
import com.tv.qsmart.model.LiveStream
import com.tv.qsmart.network.ResponseCallback
import com.tv.qsmart.repository.NetworkService
import app.session.SessionPlayList
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.distinctUntilChanged

/**
 * The injected SharedPreferences is used only as the backing store for the delegated setting
 * properties below.
 */
@HiltViewModel
class LiveViewModel @Inject constructor(
    val networkService: NetworkService,
    sharedPreferences: SharedPreferences,
    private val tvDao: TvDao,
    private val sessionPlayList: SessionPlayList
) :
    ViewModel() {


    /**
     * Starts false, and every write shown here posts true: after cached streams load, after
     * network streams are cached, or when the stream request fails.
     */
    val isLoading = MutableLiveData(false)
    /**
     * Holds the last filtered list posted, so that identical re-emissions from the database flow
     * are not posted again.
     */
    var categories: List<LiveCategory>? = null
    val categoriesLiveData = MutableLiveData<List<LiveCategory>>()
    val epgData = MutableLiveData<EpgData>()
    val epgListing = MutableLiveData<EpgListing>()

    // Category id → streams map
    private val streamsByCategory = LinkedHashMap<String, MutableList<LiveStream>>()

    // Streams keyed by "streamId_categoryId"
    private val streamsByKey = LinkedHashMap<String, LiveStream>()

    // Auto-lock adult/porn categories for Parent Lock
    private suspend fun autoLockAdultCategories(categories: List<LiveCategory>, session: Int) {
        // Any exception ends the loop silently, and locks inserted before the failure are kept.
        try {
            val lockedIds = tvDao.getHiddenCategoryIds("LOCK_CATEGORY", session).toMutableSet()
            for (category in categories) {
                // Matching is a case-insensitive substring test, so a name like "Adult Movies" or
                // "XXX" is locked.
                val isAdult = category.category_name.contains("adult", ignoreCase = true)
                        || category.category_name.contains("porn", ignoreCase = true)
                        || category.category_name.contains("xxx", ignoreCase = true)
                if (isAdult && !lockedIds.contains(category.category_id)) {
                    tvDao.insertHiddenCategory(HiddenCategory(category.category_id, "LOCK_CATEGORY", session))
                    // Records the id locally so that a category id repeated in the same list is
                    // inserted only once.
                    lockedIds.add(category.category_id)
                }
            }
        } catch (e: Exception) {
            // failures are ignored
        }
    }

    /**
     * Both maps are built without holding the lock and then swapped in under it, so readers see
     * either the whole old set or the whole new set.
     */
    private fun cacheStreams(streams: Array<LiveStream>) {
        val keyMap = LinkedHashMap<String, LiveStream>()
        val catMap = LinkedHashMap<String, MutableList<LiveStream>>()
        for (stream in streams) {
            // A stream with a null category_id is grouped under the empty-string key.
            catMap.getOrPut(stream.category_id ?: "") { mutableListOf() }.add(stream)
        }
        for (stream in streams) {
            // A stream with stream_id 12 in category 3 gets key "12_3". A stream in two categories
            // gets two entries, and a repeated pair keeps the last stream.
            keyMap["${stream.stream_id}_${stream.category_id}"] = stream
        }

        synchronized(streamsByKey) {
            streamsByKey.clear()
            streamsByKey.putAll(keyMap)
            streamsByCategory.clear()
            streamsByCategory.putAll(catMap)
        }
    }

    /** Get all streams for a specific category. Returns empty array if none found. */
    fun getStreamsByCategory(categoryId: String): Array<LiveStream> {
        // The list is copied to an array while the lock is held, so the caller gets a snapshot
        // unaffected by a later cacheStreams.
        return synchronized(streamsByKey) { streamsByCategory[categoryId]?.toTypedArray() } ?: emptyArray()
    }

    /** Find favorite channels by checking SharedPreferences IDs against cached streams. */
    fun getFavoriteStreams(context: Context): Array<LiveStream> {
        // Favorites come from a separate preferences file and are matched against the stream_id of
        // cached streams only.
        val prefs = context.getSharedPreferences("favorites", Context.MODE_PRIVATE)
        val favIds = prefs.getStringSet("fav_ids", emptySet()) ?: emptySet()
        
        // Find all 'live' streams where stream_id matches.
        val favoriteStreams = synchronized(streamsByKey) { streamsByKey.values.toList() }
            .filter { favIds.contains(it.stream_id) }
            .distinctBy { it.stream_id }
        // distinctBy is needed because one stream listed in several categories appears under
        // several keys.
        return favoriteStreams.toTypedArray()
    }
    var epgTime: String by sharedPreferences.stringPreference("EPG_TIME", "0")
    fun loadEpg(lastTapTime: Long, url: String) {
        val timeShift = epgTime.toIntOrNull() ?: 0

        networkService.getLiveStreamMeta(
            url, object :
                ResponseCallback<EpgListing> {
                override fun onSuccess(response: EpgListing) {

                    val today = response

                    // The full listing is posted before the search, so it updates even when no
                    // programme matches.
                    epgListing.postValue(response)
                    // With start 1000, stop 4600 and timeShift 1, the window becomes 4600 to 8200,
                    // so a lastTapTime of 5000 matches. The tap time must use the same unit as the
                    // timestamps.
                    val currentEpg = today.epgListings.firstOrNull { epg ->

                        val start = epg.start_timestamp?.toLongOrNull()
                        val end = epg.stop_timestamp?.toLongOrNull()
                        if (start != null && end != null) {
                            (start + timeShift * 3600) <= lastTapTime && lastTapTime <= (end + timeShift * 3600)
                        } else {
                            // Entries with a missing or unparsable timestamp never match.
                            false
                        }
                    }

                    // Posts the first matching entry, or null when none matches.
                    epgData.postValue(currentEpg)


                }

                // Errors are ignored, so epgData and epgListing keep their previous values.
                override fun onError(e: Throwable) {
                }
            });
    }
    /**
     * Each of these properties reads and writes its key in sharedPreferences, falling back to the
     * default shown.
     */
    var livePlayer: String by sharedPreferences.stringPreference("live_player", "ijk")
    var streamFormat: String by sharedPreferences.stringPreference("stream_format", "ts")
    var categoryIndex: Int by sharedPreferences.intPreference("LIVE_CATEGORY_INDEX", 0)
    var streamIndex: Int by sharedPreferences.intPreference("LIVE_STREAM_INDEX", 0)
    var lockCategory: String by sharedPreferences.stringPreference("LOCK_CATEGORY", "")
    var pin: String by sharedPreferences.stringPreference("PIN", "")

    /** Loads cached streams in chunks, then refreshes them from the server. */
    fun getAllLiveStreamsSilently(playList: String, url: String) {
        // The cache phase and the network request run in sequence inside this one IO coroutine.
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val count = tvDao.getStreamsCount(playList)
                // With no stored rows, the cache is left untouched and isLoading waits for the
                // network result.
                if (count > 0) {
                    val allStreams = ArrayList<LiveStream>()
                    val chunkSize = 500
                    var offset = 0
                    // For a count of 1200, it reads at offsets 0, 500 and 1000, which is three
                    // queries.
                    while (offset < count) {
                        allStreams.addAll(tvDao.getLiveStreamsChunked(playList, chunkSize, offset))
                        offset += chunkSize
                    }
                    cacheStreams(allStreams.toTypedArray())
                    withContext(Dispatchers.Main) {
                        isLoading.postValue(true)
                    }
                }
            } catch (e: Exception) {
                // a failed cache read still falls through to the server request
            }

            // The request is sent whether the cache read succeeded, failed or was skipped.
            networkService.getAllLiveStreams(
                url, object :
                    ResponseCallback<Array<LiveStream>> {
                    override fun onSuccess(response: Array<LiveStream>) {
                        // Caching on Default and the database rewrite on IO run as separate
                        // coroutines, so the in-memory maps refresh without waiting for the write.
                        viewModelScope.launch(Dispatchers.Default) {
                            cacheStreams(response)
                            withContext(Dispatchers.Main) {
                                isLoading.postValue(true)
                            }
                        }
                        viewModelScope.launch(Dispatchers.IO) {
                            try {
                                // map returns the same objects with playlistUrl set on them, so
                                // the streams held in the in-memory maps are changed too.
                                val streamsWithPlaylist = response.map { stream ->
                                    stream.playlistUrl = playList
                                    stream
                                }
                                // Old rows for this playlist are removed before inserting. An
                                // exception during insertion ends the loop and keeps only the
                                // chunks already written.
                                tvDao.deleteStreamsByPlaylist(playList)
                                for (chunk in streamsWithPlaylist.chunked(500)) {
                                    tvDao.insertAllStreams(chunk)
                                }
                            } catch (e: Exception) {
                                // failures are ignored
                            }
                        }
                    }

                    // A failed request still posts true, so observers stop waiting even when
                    // nothing loaded.
                    override fun onError(e: Throwable) {
                        viewModelScope.launch(Dispatchers.Main) {
                            isLoading.postValue(true)
                        }
                    }
                })
        }
    }

    fun getLiveCategory(playList: String,session: Int, url: String) {
        viewModelScope.launch {
            tvDao.getCategoriesFlow(playList)
                .distinctUntilChanged()
                .collect { categories ->
                    if (categories.isNotEmpty()) {
                        // Hidden ids of type "live" for this session are read again on every
                        // emission, so changes to hiding apply on the next database change.
                        val hidden = tvDao.getHiddenCategoryIds("live", session)
                        withContext(Dispatchers.Main) {
                            val filtered = if (hidden.isNotEmpty()) {
                                categories.filter { !hidden.contains(it.category_id) }
                            } else {
                                categories
                            }
                            // A null field always leads to a post. After that, only a list that
                            // differs from the last one is posted.
                            if ((this@LiveViewModel.categories == null) || this@LiveViewModel.categories != filtered) {
                                this@LiveViewModel.categories = filtered
                                categoriesLiveData.postValue(filtered)
                            }
                        }
                    }
                }
        }

        viewModelScope.launch {
            networkService.getLiveCategories(
                url, object :
                    ResponseCallback<List<LiveCategory>> {
                    override fun onSuccess(response: List<LiveCategory>) {
                        viewModelScope.launch(Dispatchers.IO) {

                            try {
                                // copy gives new objects tagged with the playlist, leaving the
                                // response list unchanged.
                                val categoriesWithPlaylist = response.map { category ->
                                    category.copy(playlistUrl = playList)
                                }
                                tvDao.insertCategories(categoriesWithPlaylist)

                                // Auto-locking uses the untagged response, because it only needs
                                // category ids and names.
                                autoLockAdultCategories(response, session)
                            } catch (e: Exception) {
                                // failures are ignored
                            }
                        }
                    }

                    // An empty list is posted only when nothing is stored for the playlist.
                    // Otherwise the database flow already supplies the cached categories.
                    override fun onError(e: Throwable) {
                        viewModelScope.launch(Dispatchers.IO) {
                            val cached = tvDao.getCategoriesByPlaylist(playList)
                            if (cached.isEmpty()) {
                                categoriesLiveData.postValue(emptyList())
                            }
                        }

                    }

                })
        }

    }
}
