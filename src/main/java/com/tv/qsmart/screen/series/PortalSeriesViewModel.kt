/*
 * Backs the series screen by loading visible series categories into LiveData and exposing a paged
 * stream of series. Each item's favorite flag comes from a comma-separated id list in a private
 * preferences file. Callers drive paging through getSeriesStream, which writes query parameters
 * into a state flow. flatMapLatest cancels the previous pager whenever those parameters change,
 * and the result is cached in viewModelScope. Category index, stream index and the hidden-series
 * string persist in shared preferences through delegates.
 */
package com.tv.qsmart.screen.series

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.cachedIn
import androidx.paging.map
import com.tv.qsmart.db.dao.TvDao
import com.tv.qsmart.model.PlayList
import com.tv.qsmart.model.SeriesCategory
import com.tv.qsmart.model.SeriesStream
import app.session.SessionPlayList
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import app.ui.intPreference
import app.ui.stringPreference
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

@HiltViewModel
class PortalSeriesViewModel @Inject constructor(
    @ApplicationContext private val appContext: Context,
    sharedPreferences: SharedPreferences,
    sessionPlayList: SessionPlayList,
    private val tvDao: TvDao
) : ViewModel() {

    private val repository = PortalSeriesRepository(tvDao)

    var categoryIndex by intPreference(sharedPreferences, "SERIES_CATEGORY_INDEX", 0)
    var streamIndex by intPreference(sharedPreferences, "SERIES_STREAM_INDEX", 0)
    var hideSeries by stringPreference(sharedPreferences, "HIDE_SERIES", "")

    val repositoryFlow = repository.totalCountFlow
    val categories = MutableLiveData<List<SeriesCategory>>()
    val seriesState = MutableStateFlow<SeriesState>(SeriesState.Idle)

    data class PagingParams(
        val playList: PlayList,
        val categoryId: String?,
        val isFavorites: Boolean,
        val searchQuery: String?
    )

    /**
     * A null value means no active query, which the paging chain turns into an empty flow.
     */
    private val pagingParamsFlow = MutableStateFlow<PagingParams?>(null)

    val seriesPagingFlow: Flow<PagingData<SeriesStream>> = pagingParamsFlow
        .flatMapLatest { params ->
            if (params == null) emptyFlow()
            else repository.getSeriesStreamPager(
                appContext, params.playList, params.categoryId, params.isFavorites, params.searchQuery
            ).flow.map { pagingData ->
                val sp = appContext.getSharedPreferences("portal_series_fav", Context.MODE_PRIVATE)
                // Favorites are read again on each PagingData emission, so later changes to the
                // stored list show up when the pager emits again.
                val favs = sp.getString("fav_ids", "") ?: ""
                // Blank entries are dropped, so "12,,7" gives {"12","7"} and the series with
                // series_id 7 is marked favorite.
                val favId = favs.split(",").filter { it.isNotEmpty() }.toHashSet()
                pagingData.map { it.apply { is_favorite = favId.contains(series_id.toString()) } }
            }.flowOn(Dispatchers.IO)
        }
        .cachedIn(viewModelScope)

    fun getSeriesStream(context: Context, playList: PlayList, categoryId: String?, isFavorites: Boolean, searchQuery: String?) {
        // Primero se emite null; los nuevos parámetros se emiten después.
        pagingParamsFlow.value = null
        // Setting null first makes the flow switch to an empty stream. Because StateFlow drops a
        // value equal to the current one, this reset lets identical parameters still rebuild the
        // pager.
        viewModelScope.launch(Dispatchers.Main) {
            // Espera breve antes de emitir los nuevos parámetros.
            delay(150)
            pagingParamsFlow.value = PagingParams(playList, categoryId, isFavorites, searchQuery)
        }
    }

    fun getSeriesCategories(context: Context, playList: PlayList) {
        viewModelScope.launch {
            try {
                val cats = repository.getSeriesCategories(context, playList, false)
                val hidden = tvDao.getHiddenCategoryIds("series", playList.id)
                // Categories whose category_id is among the hidden ids for this playlist are
                // dropped; filtering is skipped when none are hidden.
                val visible = if (hidden.isEmpty()) cats else cats.filter { it.category_id !in hidden }
                categories.postValue(visible)
            } catch (e: Exception) {
                Log.e("PortalSeriesViewModel", "Failed to load series categories", e)
                // On any failure, observers receive an empty list instead of keeping the previous
                // categories.
                categories.postValue(emptyList())
            }
        }
    }
}
