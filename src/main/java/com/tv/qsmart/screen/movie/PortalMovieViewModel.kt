/*
 * Supplies the movie screen with categories and a paged stream list for a chosen playlist.
 * Category loads run on the IO dispatcher, drop the playlist's hidden categories and post the
 * result to LiveData. getMovieStream clears the current parameters, waits 150 ms, then publishes
 * new ones; moviePagingFlow turns each value into a fresh pager and marks favorites on every page.
 * Category and stream positions and the hide setting are kept in the injected preferences.
 */
package com.tv.qsmart.screen.movie

import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.cachedIn
import androidx.paging.map
import com.tv.qsmart.db.dao.TvDao
import com.tv.qsmart.model.MovieCategory
import com.tv.qsmart.model.MovieStream
import com.tv.qsmart.model.PlayList
import app.session.SessionPlayList
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import app.ui.intPreference
import app.ui.stringPreference
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

@HiltViewModel
class PortalMovieViewModel @Inject constructor(
    @ApplicationContext val context: Context,
    preferences: SharedPreferences,
    sessionPlayList: SessionPlayList,
    val tvDao: TvDao
) : ViewModel() {

    /**
     * Built here from the injected DAO; repositoryFlow exposes its item-total flow.
     */
    val repository = PortalMovieRepository(tvDao)
    val repositoryFlow = repository.totalItemsFlow
    val movieCategories = MutableLiveData<List<MovieCategory>>()

    data class PagingParams(
        val playList: PlayList,
        val categoryId: String?,
        val isFavorites: Boolean,
        val searchQuery: String?
    )
    private val pagingParams = MutableStateFlow<PagingParams?>(null)
    private var pendingParamsJob: Job? = null

    /**
     * flatMapLatest drops the previous pager whenever the parameters change, and null yields no
     * pages; cachedIn keeps loaded pages across collectors for the ViewModel's life.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    val moviePagingFlow = pagingParams.flatMapLatest { params ->
        if (params == null) kotlinx.coroutines.flow.emptyFlow<PagingData<MovieStream>>()
        else {
            repository.getMovieStreamPager(context, params.playList, params.categoryId, params.isFavorites, params.searchQuery)
            .map { pagingData ->
                // Fetch fresh fav IDs on IO thread
                val favPrefs = context.getSharedPreferences("portal_fav", Context.MODE_PRIVATE)
                val favStr = favPrefs.getString("fav_ids", "") ?: ""
                // For example "12,,7" gives {"12", "7"}; with nothing stored, no stream is marked.
                val favIds = favStr.split(",").filter { it.isNotEmpty() }.toHashSet()
                pagingData.map { stream ->
                    stream.is_favorite = favIds.contains(stream.stream_id.toString())
                    stream
                }
            }
            .flowOn(kotlinx.coroutines.Dispatchers.IO)
        }
    }.cachedIn(viewModelScope)

    fun getMovieStream(context: Context, playList: PlayList, categoryId: String?, isFavorites: Boolean, searchQuery: String?) {
        // Resetting to null first empties the list at once and lets a repeat of identical
        // parameters still count as a change, since the state flow skips equal values.
        pagingParams.value = null
        pendingParamsJob?.cancel()
        pendingParamsJob = viewModelScope.launch(Dispatchers.Main) {
            // An earlier pending launch is cancelled, so only the latest rapid call sets its params
            // after its 150 ms.
            kotlinx.coroutines.delay(150)
            pagingParams.value = PagingParams(playList, categoryId, isFavorites, searchQuery)
        }
    }

    var categoryIndex   by preferences.intPreference("MOVIE_CATEGORY_INDEX", 0)
    var streamIndex by preferences.intPreference("MOVIE_STREAM_INDEX", 0)
    var hideMovie: String by preferences.stringPreference("HIDE_MOVIE", "")

    fun getMovieCategories(context: Context, playList: PlayList) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val cats = repository.getMovieCategories(context, playList, false)
                // Leave out the categories hidden for this playlist
                val hiddenIds = tvDao.getHiddenCategoryIds("movie", playList.id)
                // Skips filtering when nothing is hidden; otherwise any category whose category_id
                // is in the hidden list is dropped.
                val filtered = if (hiddenIds.isEmpty()) cats else cats.filter { it.category_id !in hiddenIds }
                movieCategories.postValue(filtered)
            } catch (exception: Exception) {
                // Any failure, from the repository or the DAO, shows up as an empty category list
                // rather than an error.
                movieCategories.postValue(emptyList())
            }
        }
    }
}
