/*
 * Loads an IPTV portal's live-TV data for the screen and publishes it through LiveData:
 * categories, the streams of the selected category, short EPG, loading progress text and counts of
 * newly added channels. Loads run in an order: profile and account first, then live, movie and
 * series categories, and then every channel into an in-memory id map. That map also serves
 * favourites. For a returning user, a background refresh compares fresh server ids with the
 * CacheRegistry snapshot and bumps the shared version when anything changed.
 * CacheRegistry.loadedPlaylists limits that refresh to once per playlist URL and is cleared on
 * failure, so a later call retries.
 */
package com.tv.qsmart.screen.live

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import cache.CacheRegistry
import app.player.QueueFactory
import app.ui.intPreference
import app.ui.stringPreference
import com.tv.qsmart.db.dao.TvDao
import com.tv.qsmart.model.EpgData
import com.tv.qsmart.model.HiddenCategory
import com.tv.qsmart.model.LiveCategory
import com.tv.qsmart.model.LiveStream
import com.tv.qsmart.model.PlayList
import com.tv.qsmart.screen.movie.PortalMovieRepository
import com.tv.qsmart.screen.series.PortalSeriesRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@HiltViewModel
class PortalLiveViewModel @Inject constructor(
    application: Application,
    sharedPreferences: SharedPreferences,
    private val tvDao: TvDao
) : AndroidViewModel(application) {
    /**
     * Built here rather than injected, and shares the injected tvDao, so hidden and locked
     * category rows read here are the ones the repository sees.
     */
    val repository = PortalLiveRepository(application, tvDao)

    val categories = MutableLiveData<List<LiveCategory>>()
    val streams = MutableLiveData<List<LiveStream>>()
    val epgData = MutableLiveData<List<EpgData>>()

    /**
     * Each index, the player choice, the lock list and the PIN are delegated to SharedPreferences
     * keys, with the defaults given here.
     */
    private val streamIndexPref = intPreference(sharedPreferences, "LIVE_STREAM_INDEX", 0)
    var streamIndex by streamIndexPref

    private val categoryIndexPref = intPreference(sharedPreferences, "LIVE_CATEGORY_INDEX", 0)
    var categoryIndex by categoryIndexPref
    private val livePlayerPref = stringPreference(sharedPreferences, "live_player", "ijk")
    var livePlayer by livePlayerPref
    private var hideLive by stringPreference(sharedPreferences, "HIDE_LIVE", "")
    private val lockCategoryPref = stringPreference(sharedPreferences, "LOCK_CATEGORY", "")
    var lockCategory by lockCategoryPref
    private val pinPref = stringPreference(sharedPreferences, "PIN", "")
    var pin by pinPref

    val statusMessage = MutableLiveData<String>()
    val channelCounts = MutableLiveData<Pair<Int, Int>>()

    /**
     * Remembered so a background refresh can reload the streams of the category the user last
     * opened.
     */
    private var selectedCategoryId: String? = null
    /**
     * A LinkedHashMap keyed by stream_id, so iteration follows first-insertion order and a
     * re-cached id replaces its value in place.
     */
    private val streamsById = LinkedHashMap<String, LiveStream>()

    /**
     * Lower-cases each name and looks for three substrings, so "XXX Movies" matches. Rows are
     * stored under type "LOCK_CATEGORY", not "live", so locked categories stay visible. Adding to
     * lockedIds stops a repeated id in one list from being inserted twice. Any failure is
     * swallowed so category loading carries on.
     */
    private suspend fun autoLockAdultCategories(categories: List<LiveCategory>, playList: PlayList) {
        try {
            val lockedIds = tvDao.getHiddenCategoryIds("LOCK_CATEGORY", playList.id).toMutableSet()
            for (c in categories) {
                val name = c.category_name.lowercase()
                val isAdult = name.contains("adult") || name.contains("porn") || name.contains("xxx")
                if (isAdult && c.category_id !in lockedIds) {
                    tvDao.insertHiddenCategory(
                        HiddenCategory(
                            c.category_id,
                            "LOCK_CATEGORY",
                            playList.id
                        )
                    )
                    lockedIds.add(c.category_id)
                }
            }
        } catch (_: Exception) {}
    }

    fun cacheStreams(streams: Array<LiveStream>) {
        // Locked because callers run on Main, on IO and on QueueFactory.scope at the same time.
        synchronized(streamsById) { for (s in streams) streamsById[s.stream_id] = s }
    }

    fun getFavoriteStreams(context: Context, playList: PlayList): Array<LiveStream> {
        // The favourites file name comes from the hash of the playlist URL. Only ids already in
        // streamsById come back, in cache order rather than favourite order.
        val sp = context.getSharedPreferences("favorites_${playList.url.hashCode()}", Context.MODE_PRIVATE)
        val favIds = sp.getStringSet("fav_ids", emptySet()) ?: emptySet()
        return synchronized(streamsById) { streamsById.filterKeys { it in favIds }.values.toTypedArray() }
    }

    fun loadEpg(context: Context, playList: PlayList, channelId: String) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val data = repository.getShortEpg(context, playList, channelId)
                epgData.postValue(data)
            } catch (_: Exception) {
                // On failure an empty list is posted so observers clear the previous channel's
                // guide.
                epgData.postValue(emptyList())
            }
        }
    }

    fun loadStreams(context: Context, playList: PlayList, categoryId: String) {
        // Set before the launch so a refresh that is already running reloads the newest category.
        selectedCategoryId = categoryId
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val streamsList = repository.getStreamsByCategory(context, playList, categoryId)
                // Switching to Main makes caching and the value write happen together, so
                // observers see streams that are already in the cache.
                withContext(Dispatchers.Main) {
                    cacheStreams(streamsList.toTypedArray())
                    streams.value = streamsList
                }
            } catch (_: Exception) {
                streams.postValue(emptyList())
            }
        }
    }

    @Suppress("KotlinConstantConditions")
    fun refreshOnBootIfNeeded(context: Context, playList: PlayList) {
        // Only refresh once per playlist URL per session.
        if (!CacheRegistry.loadedPlaylists.add(playList.url)) {
            return
        }

        // Runs on QueueFactory.scope rather than viewModelScope, so clearing this ViewModel does
        // not cancel it. That is why the application context is used instead of the caller's.
        val appContext = getApplication<Application>().applicationContext
        QueueFactory.scope.launch {
            try {
                val key = playList.url
                // Snapshots of the ids held before the fetch. Both fetches pass true, where
                // loadCategories passes false.
                val oldCategoryIds = CacheRegistry.liveCategories[key].orEmpty().map { it.category_id }.toSet()
                val oldStreamIds = CacheRegistry.liveStreams[key].orEmpty().map { it.stream_id }.toSet()

                val freshCategories = repository.getCategories(appContext, playList,true)
                val freshStreams = repository.getAllChannels(appContext,playList, true)

                // Two empty results are treated as a failed request rather than an empty server.
                if (freshCategories.isEmpty() && freshStreams.isEmpty()) {
                    // Refresh failed — allow retry next time
                    CacheRegistry.loadedPlaylists.remove(key)
                    return@launch
                }

                val newCategoryIds = freshCategories.map { it.category_id }.toSet()
                val newStreamIds = freshStreams.map { it.stream_id }.toSet()

                // Set differences by id. For example, old {1,2,3} and new {2,3,4} give added {4}
                // and removed {1}. A changed name under an unchanged id is not detected.
                val addedCategories = newCategoryIds - oldCategoryIds
                val removedCategories = oldCategoryIds - newCategoryIds
                val addedStreams = newStreamIds - oldStreamIds
                val removedStreams = oldStreamIds - newStreamIds

                var updated = false

                // Live categories changed → update UI + auto lock
                if (addedCategories.isNotEmpty() || removedCategories.isNotEmpty()) {
                    autoLockAdultCategories(freshCategories, playList)
                    val hiddenIds = tvDao.getHiddenCategoryIds("live", playList.id)
                    // The same "live" hidden-id filter used by loadCategories and
                    // loadPortalDataSequentially.
                    val visible = if (hiddenIds.isNotEmpty()) freshCategories.filter { it.category_id !in hiddenIds } else freshCategories
                    categories.postValue(visible)
                    updated = true
                }

                // Cache fresh streams; if streams changed, refresh the current view
                cacheStreams(freshStreams.toTypedArray())
                if (addedStreams.isNotEmpty() || removedStreams.isNotEmpty()) {
                    selectedCategoryId?.let { catId ->
                        streams.postValue(repository.getStreamsByCategory(appContext,playList, catId))
                    }
                    // The pair is (new channels, new categories). It is only posted when streams
                    // changed, so a change to categories alone is not reported here.
                    channelCounts.postValue(Pair(addedStreams.size, addedCategories.size))
                    updated = true
                }

                // Movie + Series categories — bump version if live changed or their category ids changed
                var needsVersionBump = updated
                // Its own try, so a movie or series failure cannot undo the live result or skip
                // the version bump.
                try {
                    val oldMovieCatIds = CacheRegistry.movieCategories[key].orEmpty().map { it.category_id }.toSet()
                    val freshMovieCategories = PortalMovieRepository(tvDao).getMovieCategories(appContext, playList, true)

                    val oldSeriesCatIds = CacheRegistry.seriesCategories[key].orEmpty().map { it.category_id }.toSet()
                    val freshSeriesCategories = PortalSeriesRepository(tvDao).getSeriesCategories(appContext, playList, true)

                    // An empty fresh list never counts as a change, so a failed fetch cannot
                    // trigger a bump.
                    val movieChanged = freshMovieCategories.isNotEmpty() && freshMovieCategories.map { it.category_id }.toSet() != oldMovieCatIds
                    val seriesChanged = freshSeriesCategories.isNotEmpty() && freshSeriesCategories.map { it.category_id }.toSet() != oldSeriesCatIds

                    if (movieChanged || seriesChanged) {
                        needsVersionBump = true
                    }
                } catch (_: Exception) {
                }

                // Bump version only if something actually changed
                if (needsVersionBump) {
                    // The increment and the post happen under the lock, so concurrent bumps each
                    // count and the posted values come in order.
                    synchronized(CacheRegistry.lock) {
                        CacheRegistry.version++
                        CacheRegistry.versionLive.postValue(CacheRegistry.version)
                    }
                }

            } catch (_: Exception) {
                // Any failure removes the URL so a later call can try again.
                CacheRegistry.loadedPlaylists.remove(playList.url)
            }
        }
    }

    fun loadCategories(context: Context, playList: PlayList) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val categoriesList = repository.getCategories(context, playList, false)
                autoLockAdultCategories(categoriesList, playList)
                val hiddenIds = tvDao.getHiddenCategoryIds("live", playList.id)
                val visible = if (hiddenIds.isNotEmpty()) categoriesList.filter { it.category_id !in hiddenIds } else categoriesList
                categories.postValue(visible)
            } catch (_: Exception) {
                categories.postValue(emptyList())
            }
        }
    }

    fun loadPortalDataSequentially(context: Context, playList: PlayList) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                // Detect cold start vs returning user
                val coldStart = CacheRegistry.liveCategories[playList.url].isNullOrEmpty()
                    && tvDao.getCategoriesByPlaylist(playList.url).isEmpty()

                // Profile + Account
                statusMessage.postValue("Initializing Profile...")
                repository.fetchProfile(context, playList)
                statusMessage.postValue("Checking Account...")
                repository.getAccountPhone(context, playList)

                // Live categories
                statusMessage.postValue("Loading Live TV...")
                val liveCatList = repository.getCategories(context, playList, false)
                autoLockAdultCategories(liveCatList, playList)
                val hiddenLive = tvDao.getHiddenCategoryIds("live", playList.id)
                val visibleLive = if (hiddenLive.isNotEmpty()) liveCatList.filter { it.category_id !in hiddenLive } else liveCatList
                categories.postValue(visibleLive)

                // Movie + Series categories
                statusMessage.postValue("Loading Movies...")
                // Results are discarded here; the calls only fill the movie and series caches.
                PortalMovieRepository(tvDao).getMovieCategories(context, playList, false)
                statusMessage.postValue("Loading Series...")
                PortalSeriesRepository(tvDao).getSeriesCategories(context, playList, false)

                // All live channels
                statusMessage.postValue("Loading Channels...")
                val cachedStreams = CacheRegistry.liveStreams[playList.url]
                // Reuses the registry's streams when present and fetches all channels only when
                // none are held.
                if (cachedStreams.isNullOrEmpty()) {
                    cacheStreams(repository.getAllChannels(context, playList, false).toTypedArray())
                } else {
                    cacheStreams(cachedStreams.toTypedArray())
                }

                statusMessage.postValue("Done")

                // On a cold start the data was just fetched, so the URL is marked as loaded and no
                // comparison runs. Otherwise refreshOnBootIfNeeded checks in the background.
                if (coldStart) {
                    // Cold start: mark the playlist as loaded so no boot refresh runs for it.
                    CacheRegistry.loadedPlaylists.add(playList.url)
                } else {
                    // Returning user: compare in background, silently update server changes
                    refreshOnBootIfNeeded(context, playList)
                }
            } catch (e: Exception) {
                statusMessage.postValue("Error: ${e.message}")
            }
        }
    }

    /**
     * Returns whatever getAccountPhone yields, run on IO; getSubscriptionStatus reads it as expiry
     * text.
     */
    suspend fun getSubscriptionExpiry(context: Context, playList: PlayList) =
        withContext(Dispatchers.IO) {
            repository.getAccountPhone(context, playList)
        }

    /**
     * The account's state from its expiry text: ("Expired" | "Active" | "Not Found", the text,
     * whole days left). "Unlimited" is active without end; a missing or unreadable date is "Not Found".
     */
    suspend fun getSubscriptionStatus(context: Context, playList: PlayList): Triple<String, String, Long> {
        val expiryText = getSubscriptionExpiry(context, playList)
        // The literal text "null" is treated like a missing value.
        if (expiryText.isNullOrEmpty() || expiryText == "null") return Triple("Not Found", "", -1L)
        if (expiryText.equals("Unlimited", ignoreCase = true)) return Triple("Active", expiryText, Long.MAX_VALUE)
        // Tries the patterns in order with the US locale and keeps the first successful parse.
        // Text that none of them parse ends as "Not Found" with the original text and -1.
        val expiry = listOf("MMMM d, yyyy, hh:mm a", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd").firstNotNullOfOrNull { pattern ->
            try { java.text.SimpleDateFormat(pattern, java.util.Locale.US).parse(expiryText) } catch (_: Exception) { null }
        } ?: return Triple("Not Found", expiryText, -1L)
        val now = java.util.Date()
        if (now.after(expiry)) return Triple("Expired", expiryText, 0L)
        // toDays truncates, so an expiry 3 days and 20 hours away gives 3. A past date returns 0
        // just above.
        val daysLeft = java.util.concurrent.TimeUnit.MILLISECONDS.toDays(expiry.time - now.time)
        return Triple("Active", expiryText, daysLeft)
    }

    override fun onCleared() {
        super.onCleared()
    }

}
