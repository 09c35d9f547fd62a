/*
 * Holds series-info screen state as LiveData: the current and previous tab indexes, a categories
 * value and the favorite flag. checkFavoriteStatus reads the flag from TvDao on the IO dispatcher
 * and posts it, so observers receive it on the main thread.
 */
package com.tv.qsmart.screen.seriesinfo

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.tv.qsmart.db.dao.TvDao
import com.tv.qsmart.repository.NetworkService
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.session.SessionPlayList

@HiltViewModel
class SeriesInfoViewModel @Inject constructor(
    service: NetworkService,
    val tvDao: TvDao,
    val sessionPlayList: SessionPlayList
) : ViewModel() {
    val tabIndex = MutableLiveData<Int>(0)
    val previousTabIndex = MutableLiveData<Int>(1)

    val categories = MutableLiveData<Int>()
    val isFavorite = MutableLiveData<Boolean>()

    /**
     * Does nothing when sessionPlayList has no playlist, which leaves isFavorite unchanged.
     */
    fun checkFavoriteStatus(seriesId: Int) {
        sessionPlayList.playList?.let { playlist ->
            val playlistId = playlist.id
            viewModelScope.launch(Dispatchers.IO) {
                val status = tvDao.isFavorite(seriesId,playlistId, "series")
                isFavorite.postValue(status)
            }
        }
    }
}
