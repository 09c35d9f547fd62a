/*
 * Loads live categories, the streams in each category and per-stream EPG for a TV guide screen,
 * running the work on IO coroutines and posting the results to LiveData. Dual playlists go through
 * PortalLiveRepository and CacheRegistry. Other playlists read tvDao first and fall back to
 * networkService callbacks that are bridged into coroutines. EPG loads run one at a time under a
 * mutex, and loadingIds stops a stream from being fetched twice. Both EPG paths end in
 * buildTimeline, which clips events to a day window, removes duplicates, sorts them and fills the
 * gaps with placeholder events.
 */
package com.tv.qsmart.screen.guide

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.tv.qsmart.R
import com.tv.qsmart.db.dao.TvDao
import com.tv.qsmart.model.EpgData
import com.tv.qsmart.model.EpgListing
import com.tv.qsmart.model.LiveCategory
import com.tv.qsmart.model.LiveStream
import com.tv.qsmart.model.PlayList
import com.tv.qsmart.repository.NetworkService
import com.tv.qsmart.screen.live.PortalLiveRepository
import com.tv.qsmart.util.ApiEndpoint
import cache.CacheRegistry
import dagger.hilt.android.lifecycle.HiltViewModel
import app.guide.ui.GuideEvent
import app.guide.ui.EpgListingCallback
import app.guide.ui.LiveStreamArrayCallback
import app.guide.ui.ListResponseCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import javax.inject.Inject
import kotlin.coroutines.resume

@HiltViewModel
class GuideTvViewModel @Inject constructor(
    application: Application,
    val prefs: SharedPreferences,
    private val tvDao: TvDao,
    private val networkService: NetworkService,
) : AndroidViewModel(application) {

    /**
     * Built here rather than injected; every dual-mode path (categories, streams, favorites, EPG)
     * goes through this one instance.
     */
    val liveRepository = PortalLiveRepository(application, tvDao)

    val categories = MutableLiveData<List<LiveCategory>>()

    /**
     * The Int is the request id. loadStreams posts only when that id equals requestCounter, so the
     * caller must set requestCounter before calling loadStreams.
     */
    val streamsByCategory = MutableLiveData<Pair<Int, List<LiveStream>>>()
    var requestCounter = 0

    val favoriteIds = MutableLiveData<Set<String>>(emptySet())

    /**
     * Keyed by stream_id and written under synchronized(loadingIds). Any entry, even an empty list
     * left by a failure, makes ensureEpg skip that stream from then on.
     */
    val epgCache = HashMap<String, List<GuideEvent>>()
    /**
     * Number of EPG loads in flight: ensureEpg raises it when a load starts and lowers it when the
     * load finishes.
     */
    val loadingCount = MutableLiveData(0)

    val loadingIds  = HashSet<String>()
    private val epgMutex    = Mutex()

    /**
     * All non-dual playlists share one "favorites" file. Each dual playlist gets its own file,
     * named by the hash of its URL.
     */
    fun getFavoritesPrefs(playList: PlayList, isDual: Boolean): SharedPreferences {
        val key = if (!isDual) "favorites"
        else "favorites_${playList.url.hashCode()}"
        return getApplication<Application>().getSharedPreferences(key, Context.MODE_PRIVATE)
    }

    /**
     * Keeps the source order of the streams and drops repeated stream_ids. A failed stream lookup
     * yields an empty list rather than an error.
     */
    suspend fun favoriteStreams(context: Context, playList: PlayList, isDual: Boolean): List<LiveStream> {
        val ids: Set<String> = getFavoritesPrefs(playList, isDual)
            .getStringSet("fav_ids", emptySet()) ?: emptySet()
        if (ids.isEmpty()) return emptyList()
        val allStreams: List<LiveStream> = if (isDual) {
            CacheRegistry.liveStreams[playList.url] ?: try {
                liveRepository.getAllChannels(context, playList, prefetchEpg = false)
            } catch (e: Exception) { emptyList() }
        } else {
            try { tvDao.getStreamsByPlaylist(playList.url) } catch (e: Exception) { emptyList() }
        }
        return allStreams
            .filter { ids.contains(it.stream_id) }
            .distinctBy { it.stream_id }
    }

    /**
     * For example, "10" gives 7, while "0", a missing value or "abc" gives 1.
     */
    fun getEpgDays(): Int = (prefs.getString("EPG_DAYS", null)?.toIntOrNull() ?: 1).coerceIn(1, 7)

    private suspend fun collectEpg(
        context: Context, playList: PlayList,
        streamId: String, timeShiftSeconds: Long
    ): ArrayList<GuideEvent> {
        val dateFmt = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        val calendar = Calendar.getInstance()
        val rawEvents = ArrayList<EpgData>()
        // Dünden başlayarak ayarlanan gün sayısı kadar EPG topla
        for (i in -1..getEpgDays()) {
            // The calendar is reset to now on every pass, so each offset is taken from today
            // rather than added to the previous one. With 3 EPG days, the loop asks for five
            // dates, from yesterday to three days ahead. A failed date is skipped, and the other
            // dates still count.
            calendar.time = Date()
            calendar.add(Calendar.DAY_OF_YEAR, i)
            try {
                val dateStr = dateFmt.format(calendar.time)
                rawEvents.addAll(liveRepository.getEpgForDate(context, playList, streamId, dateStr))
            } catch (_: Exception) {}
        }

        val timeline = buildTimeline(rawEvents, timeShiftSeconds)

        val sdf = SimpleDateFormat("dd/MM HH:mm", Locale.getDefault())
        val genuineCount = timeline.count { !it.placeholder }
        val placeholderCount = timeline.count { it.placeholder }
        timeline.firstOrNull()?.let { sdf.format(Date(it.start * 1000)) }
        timeline.lastOrNull()?.let  { sdf.format(Date(it.stop  * 1000)) }
        timeline.filter { it.placeholder }.forEach { ph ->
            val dur = (ph.stop - ph.start) / 60
        }

        return timeline
    }

    private suspend fun fetchXtreamEpg(
        playList: PlayList, stream: LiveStream, timeShiftSeconds: Long
    ): List<GuideEvent> {
        // The callback result is cast to EpgListing?. A null listing becomes empty input, so
        // buildTimeline returns an empty list.
        val listing = suspendCancellableCoroutine<Any?> { cont ->
            val url = ApiEndpoint.simpleDataTableUrl(playList, stream)
            // Resumes only while the coroutine is still active, so a callback arriving after
            // cancellation is ignored; a failure resumes null.
            networkService.getLiveStreamMeta(url, EpgListingCallback(cont))
        } as EpgListing?
        return buildTimeline(listing?.epgListings ?: emptyList(), timeShiftSeconds)
    }

    private suspend fun fetchLiveStreams(
        playList: PlayList, category: LiveCategory
    ): List<LiveStream> = suspendCancellableCoroutine<Any?> { cont ->
        val url = "${playList.url}/player_api.php?username=${playList.userName}&password=${playList.password}" +
                "&action=get_live_streams&category_id=${category.category_id}"
        // The array arrives as a list; a failure resumes an empty list.
        networkService.getLiveStream(url, LiveStreamArrayCallback(cont))
    } as List<LiveStream>

    /**
     * Returns at once; the result shows up later in epgCache and as a drop in loadingCount.
     */
    fun ensureEpg(context: Context, playList: PlayList, isDual: Boolean, stream: LiveStream) {
        val id = stream.stream_id

        // The check and the add share one lock, so two calls for the same id start only one load.
        synchronized(loadingIds) {
            if (epgCache.containsKey(id) || loadingIds.contains(id)) return
            loadingIds.add(id)
        }

        loadingCount.postValue((loadingCount.value ?: 0) + 1)

        // Hours of shift added to every start and stop. "2" gives 7200 s, and a non-numeric value
        // gives 0.
        val epgTimeHours = prefs.getString("EPG_TIME", "0")?.toIntOrNull() ?: 0
        val timeShiftSeconds: Long = epgTimeHours * 3600L

        viewModelScope.launch(Dispatchers.IO) {
            // Each call launches its own coroutine, but the mutex makes the fetches run one after
            // another.
            epgMutex.withLock {
                val result = try {
                    if (isDual) collectEpg(context, playList, id, timeShiftSeconds)
                    else        fetchXtreamEpg(playList, stream, timeShiftSeconds)
                } catch (e: Exception) { emptyList() }

                synchronized(loadingIds) {
                    epgCache[id] = result
                    loadingIds.remove(id)
                }

                loadingCount.postValue((loadingCount.value ?: 0) - 1)
            }
        }
    }

    fun buildTimeline(raw: List<EpgData>, timeShiftSeconds: Long): ArrayList<GuideEvent> {
        // 1. Ham verilerden dedup listesi oluştur
        val seen = HashSet<String>()
        val rawEvents = ArrayList<GuideEvent>()

        // 2. Pencerenin sınırlarını şimdiki zamanın üzerine çek
        val cal = Calendar.getInstance().apply {
            time = Date()
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        // windowStart is local midnight of yesterday. With 1 EPG day, windowEnd is three days
        // later, at midnight after tomorrow.
        val windowStart = (cal.timeInMillis / 1000) - 86400L
        val windowEnd   = windowStart + ((getEpgDays() + 2) * 86400L)

        for (item in raw) {
            val start = parseTimestamp(item.start_timestamp) + timeShiftSeconds
            val stop  = parseTimestamp(item.stop_timestamp) + timeShiftSeconds
            // Events with zero length or a stop before their start are dropped. Events that only
            // partly overlap the window are kept whole.
            if (stop <= start) continue
            if (stop <= windowStart || start >= windowEnd) continue
            // Duplicates are found by the shifted start and stop pair. Two titles in the same slot
            // keep only the first one seen.
            if (!seen.add("${start}_${stop}")) continue
            rawEvents.add(
                GuideEvent(
                    start, stop, decodeBase64(item.title), decodeBase64(item.description),
                    (item.has_archive ?: 0) > 0, item, false
                )
            )
        }

        if (rawEvents.size > 1) rawEvents.sortBy { it.start }
        // With no real events, no placeholders are made either, so the caller gets an empty guide
        // rather than one "no information" block.
        if (rawEvents.isEmpty()) return ArrayList()

        val noInfoTitle = getApplication<Application>().getString(R.string.guide_no_information)
        val finalEvents = ArrayList<GuideEvent>(rawEvents.size * 2)
        // cursor holds the latest stop time seen so far.
        var cursor = windowStart

        // 3. Akışı Başlat
        for (event in rawEvents) {
            // Program başlamadan önceki boşluğu doldur
            if (event.start - cursor >= 60) {
                finalEvents.add(GuideEvent(cursor, event.start, noInfoTitle, "", false, null, true))
            }

            finalEvents.add(event)
            // The cursor only moves forward, so an event nested inside a longer one does not pull
            // it back.
            if (event.stop > cursor) cursor = event.stop
        }

        // 4. Pencere sonuna kadar kalan boşluğu doldur
        if (windowEnd - cursor >= 60) {
            finalEvents.add(GuideEvent(cursor, windowEnd, noInfoTitle, "", false, null, true))
        }

        return finalEvents
    }

    fun loadCategories(context: Context, playList: PlayList, isDual: Boolean) {
        viewModelScope.launch(Dispatchers.IO) {
            var cats: List<LiveCategory> = try {
                if (isDual) {
                    liveRepository.getCategories(context, playList, false)
                } else {
                    // An empty DAO result is the only case that goes to the network.
                    val cached = tvDao.getCategoriesByPlaylist(playList.url)
                    cached.ifEmpty {
                        suspendCancellableCoroutine<Any?> { cont ->
                            networkService.getLiveCategories(ApiEndpoint.liveCategoriesUrl(playList), ListResponseCallback(cont))
                        } as List<LiveCategory>
                    }
                }
            } catch (_: Exception) { emptyList() }

            // Live categories hidden in Settings (type "live" in either mode). A lookup failure is
            // treated as nothing hidden.
            val hiddenIds = try { tvDao.getHiddenCategoryIds("live", playList.id) } catch (_: Exception) { null }
            if (!hiddenIds.isNullOrEmpty()) cats = cats.filter { !hiddenIds.contains(it.category_id) }
            // These ids are removed from the source list so that the "-2" entry added below is the
            // only Favorites entry.
            cats = cats.filter { it.category_id != "-2" && it.category_id != "favorites" && it.category_id != "-1" && it.category_id != "*" }

            // Favorites is always first, even when loading failed and cats is empty.
            categories.postValue(ArrayList<LiveCategory>().apply { add(LiveCategory("-2", "Favorites", playList.url)); addAll(cats) })
        }
    }

    fun loadStreams(category: LiveCategory, context: Context, playList: PlayList, isDual: Boolean, requestId: Int) {
        viewModelScope.launch(Dispatchers.IO) {
            val list: List<LiveStream> = try {
                when {
                    // The synthetic "-2" id returns favorites, whatever the mode.
                    category.category_id == "-2" -> favoriteStreams(context, playList, isDual)
                    isDual -> liveRepository.getStreamsByCategory(context, playList, category.category_id)
                    else -> {
                        // Non-dual mode reads cached streams and calls the API only when none
                        // belong to this category.
                        val cached = tvDao.getStreamsByPlaylist(playList.url)
                        val filtered = cached.filter { it.category_id == category.category_id }
                        if (filtered.isNotEmpty()) {
                            filtered
                        } else {
                            // Filtre sonrası liste boşsa API'den çek
                            fetchLiveStreams(playList, category)
                        }
                    }
                }
            } catch (_: Exception) { emptyList() }
            // Yalnızca en son isteğin sonucunu yayınla
            if (requestId == requestCounter) streamsByCategory.postValue(requestId to list)
        }
    }

    companion object {
        @JvmStatic
        fun decodeBase64(b64: String?): String {
            // Null or empty input gives "". Input that is not valid Base64 makes decode throw, and
            // the raw string is returned unchanged. Decoded text is trimmed.
            if (b64.isNullOrEmpty()) return ""
            return try {
                String(Base64.decode(b64, Base64.DEFAULT), Charsets.UTF_8).trim()
            } catch (e: Exception) {
                b64
            }
        }

        @JvmStatic
        fun parseTimestamp(value: String?): Long {
            // For example, "1700000000000" becomes 1700000000 and "1700000000" stays as it is.
            // Null or non-numeric input gives 0, which puts the event at the epoch, outside the
            // guide window.
            val seconds = value?.toLongOrNull() ?: 0L
            // Milisaniye olarak gelen değerleri saniyeye çevir
            return if (seconds > 100000000000L) seconds / 1000 else seconds
        }
    }
}
