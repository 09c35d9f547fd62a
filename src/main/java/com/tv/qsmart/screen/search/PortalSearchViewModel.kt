/*
 * A Hilt view model for a portal search screen: it loads live, series and movie streams through
 * PortalSearchRepository and publishes them as LiveData for the UI to observe. preloadAll and
 * searchAll share one job slot, so a new request cancels the one still running. Each of them runs
 * the three searches at once and pages series and movies up to a fixed limit. The other methods
 * fetch categories, totals, short EPG entries and authentication, each in its own untracked
 * coroutine. shortEpgMap gathers entries across calls instead of being replaced.
 */
package com.tv.qsmart.screen.search

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.media3.common.util.Log
import com.tv.qsmart.db.dao.TvDao
import com.tv.qsmart.model.EpgData
import com.tv.qsmart.model.LiveCategory
import com.tv.qsmart.model.LiveStream
import com.tv.qsmart.model.MovieCategory
import com.tv.qsmart.model.MovieStream
import com.tv.qsmart.model.PlayList
import com.tv.qsmart.model.SeriesCategory
import com.tv.qsmart.model.SeriesStream
import com.tv.qsmart.screen.live.PortalLiveRepository
import com.tv.qsmart.screen.movie.PortalMovieRepository
import com.tv.qsmart.screen.series.PortalSeriesRepository
import com.tv.qsmart.util.ApiEndpoint
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

@HiltViewModel
class PortalSearchViewModel @Inject constructor(private val tvDao: TvDao) : ViewModel() {

    private val repository = PortalSearchRepository(tvDao)
    private val logTag = "PortalSearchVM"

    val isLoading = MutableLiveData(false)
    /**
     * Only preloadAll and searchAll store their job here; the other launches in this class can't
     * be cancelled through it.
     */
    var preloadJob: Job? = null
    val tabType = MutableLiveData(1)
    val hasEmpty = MutableLiveData(false)
    /**
     * Caps paging for series and movies: with 4, each requests at most pages 1 to 4 and stops
     * early at the first empty page.
     */
    private val maxPages = 4

    // --- LiveData
    val liveStreams = MutableLiveData<Array<LiveStream>>()
    val seriesStreams = MutableLiveData<Array<SeriesStream>>()
    val movieStreams = MutableLiveData<Array<MovieStream>>()

    val liveCategories = MutableLiveData<List<LiveCategory>>()
    val movieCategories = MutableLiveData<List<MovieCategory>>()
    val seriesCategories = MutableLiveData<List<SeriesCategory>>()

    val liveTotal = MutableLiveData<Int>()
    val seriesTotal = MutableLiveData<Int>()
    val vodTotal = MutableLiveData<Int>()

    val currentPage = MutableLiveData(1)
    val progress = MutableLiveData(0)

    /**
     * Starts as an empty mutable map so that fetchPortalShortEpg always has a map to merge into.
     */
    val shortEpgMap = MutableLiveData<MutableMap<String, EpgData>>(mutableMapOf())

    // ---------------------------
    // Pre load live, series and movie streams (initial full load)
    fun preloadAll(context: Context, playList: PlayList) {
        // Preloads and searches share one tracked job, so a new one stops an unfinished one
        // before starting its own.
        preloadJob?.cancel() // cancel previous preload if still running
        preloadJob = viewModelScope.launch {
            isLoading.value = true
            try {
                // Live search is one unpaged call; an empty query is what marks this as the full
                // preload rather than a search.
                val liveDeferred = async { repository.searchLives(context, playList, "") }
                val seriesDeferred = async {
                    val allResults = ArrayList<SeriesStream>()
                    for (page in 1..maxPages) {
                        val pageResults = repository.searchSeries("", page, playList, context)
                        // An empty page ends the paging, e.g. if page 2 comes back empty only page
                        // 1's results are kept and pages 3 and 4 are never requested.
                        if (pageResults.isEmpty()) break
                        allResults.addAll(pageResults)
                    }
                    allResults
                }
                val movieDeferred = async {
                    val allResults = ArrayList<MovieStream>()
                    for (page in 1..maxPages) {
                        val pageResults = repository.searchMovies("", page, playList, context)
                        if (pageResults.isEmpty()) break
                        allResults.addAll(pageResults)
                    }
                    allResults
                }

                // The awaits run in a fixed order, live then series then movies, so each list is
                // published only after the ones before it have arrived.
                liveStreams.value = liveDeferred.await().toTypedArray()
                seriesStreams.value = seriesDeferred.await().toTypedArray()
                movieStreams.value = movieDeferred.await().toTypedArray()

                // Only the preload resets progress; searchAll leaves it as it is.
                progress.value = 0
            } catch (e: Exception) {
                // CancellationException is an Exception too, so a preload cancelled by a newer
                // request lands here and is logged rather than rethrown.
                Log.e(logTag, "❌ Preload failed/cancelled: ${e.message}")
            } finally {
                // After cancellation isActive is false, so a cancelled job doesn't clear isLoading
                // that the newer job has just set to true.
                if (isActive) isLoading.value = false
            }
        }
    }

    // ---------------------------
    // Search live, series and movie streams
    fun searchAll(context: Context, playList: PlayList, query: String) {
        preloadJob?.cancel()
        preloadJob = viewModelScope.launch {
            isLoading.value = true
            try {
                val liveDeferred = async { repository.searchLives(context, playList, query) }
                val seriesDeferred = async {
                    val allResults = ArrayList<SeriesStream>()
                    for (page in 1..maxPages) {
                        val pageResults = repository.searchSeries(query, page, playList, context)
                        if (pageResults.isEmpty()) break
                        allResults.addAll(pageResults)
                    }
                    allResults
                }
                val movieDeferred = async {
                    val allResults = ArrayList<MovieStream>()
                    for (page in 1..maxPages) {
                        val pageResults = repository.searchMovies(query, page, playList, context)
                        if (pageResults.isEmpty()) break
                        allResults.addAll(pageResults)
                    }
                    allResults
                }

                liveStreams.value = liveDeferred.await().toTypedArray()
                seriesStreams.value = seriesDeferred.await().toTypedArray()
                movieStreams.value = movieDeferred.await().toTypedArray()
            } catch (e: Exception) {
                Log.e(logTag, "❌ Search failed/cancelled: ${e.message}")
            } finally {
                // Same guard as the preload: only a job that wasn't cancelled turns the loading
                // flag off.
                if (isActive) isLoading.value = false
            }
        }
    }

    // ---------------------------
    // Short EPG
    fun fetchPortalShortEpg(
        streams: List<LiveStream>,
        context: Context,
        playList: PlayList
    ) {
        viewModelScope.launch {
            val updated = mutableMapOf<String, EpgData>()

            // Only the first 12 streams are looked up, one after another, before anything is
            // published.
            for (s in streams.take(12)) {
                // Each stream has its own try, so a failed request skips only that channel and the
                // loop carries on.
                try {
                    // The portal's ch_id is the channel id, and the adapter reads the map by
                    // stream_id, so both use it.
                    val epgId = s.stream_id

                    val shortList = repository.getShortEpg(context, playList, epgId)

                    if (shortList.isNotEmpty()) {
                        // Only the first entry of each short EPG list is kept, with its title and
                        // description decoded from Base64 through ApiEndpoint.decodeBase64.
                        updated[epgId] = shortList[0].let {
                            it.copy(title = ApiEndpoint.decodeBase64(it.title), description = ApiEndpoint.decodeBase64(it.description))
                        }
                    }
                } catch (e: Exception) {
                    // intentionally silent
                }
            }

            // New entries are merged into the existing map, so channels fetched by earlier calls
            // stay, and an entry for the same stream_id is overwritten.
            val current = shortEpgMap.value ?: mutableMapOf()
            current.putAll(updated)
            shortEpgMap.postValue(current)
        }
    }

    // ---------------------------
    // Load All Categories
    fun loadCategories(context: Context, playList: PlayList) {
        viewModelScope.launch {
            try {
                // The repositories are built on each call; live gets the context and tvDao, while
                // movie and series get null. If any step throws, the categories after it are not
                // loaded.
                val liveRepo = PortalLiveRepository(context, tvDao)
                val liveCats = liveRepo.getCategories(context, playList, searchMode = false)
                liveCategories.postValue(liveCats)

                val movieRepo = PortalMovieRepository(null)
                val movieCats = movieRepo.getMovieCategories(context, playList, searchMode = false)
                movieCategories.postValue(movieCats)

                val seriesRepo = PortalSeriesRepository(null)
                val seriesCats = seriesRepo.getSeriesCategories(context, playList, searchMode = false)
                // Live and movie categories are posted even when empty, but an empty series list
                // is not posted, so observers keep whatever series categories they had.
                if (seriesCats.isNotEmpty()) {
                    seriesCategories.postValue(seriesCats)
                } else {
                    Log.w(logTag, "⚠️ No Series Categories found or repository returned empty.")
                }
            } catch (e: Exception) {
                Log.e(logTag, "❌ Failed to load categories: ${e.message}")
            }
        }
    }

    // ---------------------------
    // Load totals
    fun loadTotals(context: Context, playList: PlayList) {
        viewModelScope.launch {
            // The three totals are requested one after another with the portal type names itv,
            // series and vod, and each is set as soon as it arrives.
            liveTotal.value = repository.getPortalTotal(context, playList, "itv")
            seriesTotal.value = repository.getPortalTotal(context, playList, "series")
            vodTotal.value = repository.getPortalTotal(context, playList, "vod")
        }
    }

    // ---------------------------
    // Authenticate
    fun ensureAuthenticated(context: Context, playList: PlayList, onResult: (Boolean) -> Unit) {
        viewModelScope.launch {
            // viewModelScope runs on the main dispatcher, so onResult is called on the main
            // thread.
            val ok = repository.ensureAuthenticated(context, playList)
            onResult(ok)
        }
    }

    // ---------------------------
    // setProgress
    fun setProgress(progress: Int) {
        // LiveData.setValue must run on the main thread, so this setter has to be called from
        // there.
        this.progress.value = progress
    }
}
