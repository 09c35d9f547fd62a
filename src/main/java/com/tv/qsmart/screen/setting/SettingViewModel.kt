/*
 * Holds settings-screen state: category and device-info LiveData, per-type hidden category ids,
 * and settings backed by shared preferences through stringPreference delegates. Hidden categories
 * live in the database via the DAO; both methods run on the IO dispatcher in viewModelScope and
 * post results asynchronously.
 */
package com.tv.qsmart.screen.setting

import android.content.SharedPreferences
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.tv.qsmart.db.dao.TvDao
import com.tv.qsmart.model.DeviceInfoPayload
import com.tv.qsmart.model.HiddenCategory
import com.tv.qsmart.model.LiveCategory
import com.tv.qsmart.model.MovieCategory
import com.tv.qsmart.model.SeriesCategory
import com.tv.qsmart.network.ResponseState
import com.tv.qsmart.repository.NetworkService
import app.ui.stringPreference
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import javax.inject.Inject

@HiltViewModel
class `SettingViewModel` @Inject constructor(
    val networkService: NetworkService,
    sharedPreferences: SharedPreferences,
    private val tvDao: TvDao
) : ViewModel() {
    val movieCategories = MutableLiveData<List<MovieCategory>>()
    val liveCategories = MutableLiveData<List<LiveCategory>>()
    val seriesCategories = MutableLiveData<List<SeriesCategory>>()
    val deviceInfo = MutableLiveData<ResponseState<DeviceInfoPayload>>()

    // Hidden category ids per type, loaded from the DAO
    val hiddenLiveIds = MutableLiveData<List<String>>()
    val hiddenMovieIds = MutableLiveData<List<String>>()
    val hiddenSeriesIds = MutableLiveData<List<String>>()

    var externalPlayerUri by sharedPreferences.stringPreference("EXTERNAL_PLAYER", "org.videolan.vlc")
    var vodPlayer by sharedPreferences.stringPreference("vod_player", "exoplayer")
    var livePlayer by sharedPreferences.stringPreference("live_player", "ijk")
    var pin by sharedPreferences.stringPreference("PIN", "")
    var epgTime by sharedPreferences.stringPreference("EPG_TIME", "0")
    var epgDays by sharedPreferences.stringPreference("EPG_DAYS", "1")
    private var hideLive by sharedPreferences.stringPreference("HIDE_LIVE", "")
    private var hideMovie by sharedPreferences.stringPreference("HIDE_MOVIE", "")
    private var hideSeries by sharedPreferences.stringPreference("HIDE_SERIES", "")
    /**
     * Flags and numbers such as VPN_ENABLED and EPG_TIME are stored as strings, so callers must
     * parse them.
     */
    var vpnEnabled by sharedPreferences.stringPreference("VPN_ENABLED", "false")
    var streamFormat by sharedPreferences.stringPreference("stream_format", "ts")

    /**
     * Reads the three types one after another on one coroutine and posts each, so observers get
     * three separate updates.
     */
    fun loadHiddenCategories(playlistId: Int) {
        viewModelScope.launch(Dispatchers.IO) {
            // These type keys must match those passed to saveHiddenCategories, or saved rows won't
            // be read back here.
            hiddenLiveIds.postValue(tvDao.getHiddenCategoryIds("live", playlistId))
            hiddenMovieIds.postValue(tvDao.getHiddenCategoryIds("movie", playlistId))
            hiddenSeriesIds.postValue(tvDao.getHiddenCategoryIds("series", playlistId))
        }
    }

    /**
     * Diffs against the stored ids instead of clearing and reinserting: with current [a, b] and
     * selected [b, c], c is inserted, a is deleted, and [b, c] is posted.
     */
    fun saveHiddenCategories(type: String, playlistId: Int, selectedIds: List<String>) {
        viewModelScope.launch(Dispatchers.IO) {
            // Read once; both passes compare against this snapshot, not the changing table.
            val currentIds = tvDao.getHiddenCategoryIds(type, playlistId)
            // Insert newly checked hidden categories
            selectedIds.forEach { catId ->
                if (catId !in currentIds) {
                    // A duplicated id in selectedIds passes this check each time, since currentIds
                    // is not refreshed.
                    tvDao.insertHiddenCategory(HiddenCategory(catId, type, playlistId))
                }
            }
            // Delete unchecked (now visible) categories
            currentIds.forEach { existingId ->
                if (existingId !in selectedIds) {
                    // An empty selectedIds deletes every stored id for this type and playlist.
                    tvDao.deleteHiddenCategory(existingId, type, playlistId)
                }
            }
            // Post updated list
            val updated = tvDao.getHiddenCategoryIds(type, playlistId)
            // Rereading makes the posted ids reflect what was stored; any other type is saved but
            // posted nowhere.
            when (type) {
                "live" -> hiddenLiveIds.postValue(updated)
                "movie" -> hiddenMovieIds.postValue(updated)
                "series" -> hiddenSeriesIds.postValue(updated)
            }
        }
    }
}
