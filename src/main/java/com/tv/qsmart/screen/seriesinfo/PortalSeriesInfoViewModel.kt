/*
 * Keeps the series-info screen's two index values and stores a series tagged with the current
 * session playlist.
 */
package com.tv.qsmart.screen.seriesinfo

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import app.session.SessionPlayList

import com.tv.qsmart.db.dao.TvDao
import com.tv.qsmart.model.SeriesStream

import dagger.hilt.android.lifecycle.HiltViewModel

import javax.inject.Inject

import kotlinx.coroutines.launch

@HiltViewModel
class PortalSeriesInfoViewModel @Inject constructor(
    private val tvDao: TvDao,
    private val sessionPlayList: SessionPlayList,
) : ViewModel() {
    val selectedIndex = MutableLiveData(0)
    val initialIndex = MutableLiveData(1)

    fun saveSeriesToDb(seriesItem: SeriesStream) {
        // Runs in viewModelScope, so a pending insert is cancelled along with the ViewModel.
        viewModelScope.launch {
            try {
                val tvWithId = sessionPlayList.playList
                val playlistId = tvWithId?.id ?: 0
                // A null playlist and an id of 0 both stop here, so no row is written without a
                // playlist.
                if (playlistId == 0) return@launch
                // copy leaves the caller's item untouched; only the stored entity carries the
                // playlist id.
                val entity = seriesItem.copy(playlistId = playlistId)
                tvDao.insertSeries(entity)
                seriesItem.series_id
            } catch (_: Exception) { }
        }
    }
}
