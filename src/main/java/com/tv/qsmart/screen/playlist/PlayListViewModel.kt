/*
 * Keeps a list of playlists in sync between a DAO-backed table, keyed by URL, and the playLists
 * LiveData that observers read. savePlaylistsToDb reconciles an incoming list with the stored rows
 * on the IO dispatcher, then calls loadPlaylistsFromDb, which posts the stored table to playLists.
 * The selected playlist URL is stored in SharedPreferences under "PLAY_LIST_URL", defaulting to an
 * empty string.
 */
package com.tv.qsmart.screen.playlist

import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.ui.stringPreference
import com.tv.qsmart.db.dao.TvDao
import com.tv.qsmart.model.DeviceInfoPayload
import com.tv.qsmart.model.PlayList
import com.tv.qsmart.model.PlayerInfo
import com.tv.qsmart.network.ResponseState
import com.tv.qsmart.repository.NetworkService
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@HiltViewModel
class PlayListViewModel @Inject constructor(
    val repository: NetworkService,
    val sharedPreferences: SharedPreferences,
    @ApplicationContext context: Context,
    private val tvDao: TvDao
) : ViewModel() {

    private val playListUrlPreference = sharedPreferences.stringPreference("PLAY_LIST_URL", "")
    /**
     * Reads and writes go straight to SharedPreferences through the delegate, so the value
     * outlives this ViewModel.
     */
    var playListUrl by playListUrlPreference
    fun loadPlaylistsFromDb() {
        viewModelScope.launch(Dispatchers.IO) {
            val dbPlaylists = tvDao.getAllPlaylists()
            if (dbPlaylists.isNotEmpty() || !playLists.value.isNullOrEmpty()) {
                // An empty table posts nothing unless observers last received a non-empty
                // list, which is then cleared.
                playLists.postValue(dbPlaylists)
            }
        }
    }

    val deviceInfoState = MutableLiveData<ResponseState<DeviceInfoPayload>>()
    val playerInfoState = MutableLiveData<ResponseState<PlayerInfo>>()

    val playLists = MutableLiveData<List<PlayList>>()

   
    /**
     * Rows are matched by URL. With stored A,B and incoming B,C: A is deleted, B is updated under
     * its stored id, and C is inserted.
     */
    fun savePlaylistsToDb(playlists: List<PlayList>) {
        viewModelScope.launch(Dispatchers.IO) {
            val existing = tvDao.getAllPlaylists()
            val newUrls = playlists.map { it.url }.toSet()

            // ❌ Delete playlists that no longer exist
            val toDelete = existing.filter { it.url !in newUrls }
            if (toDelete.isNotEmpty()) {
                tvDao.deletePlaylists(toDelete)
            }

            val toInsert = mutableListOf<PlayList>()

            for (playlist in playlists) {
                // The first stored row with this URL is used. If two incoming entries share a URL,
                // both take that row's id and update the same row.
                val existingItem = existing.find { it.url == playlist.url }
                if (existingItem != null) {
                    // ✅ Preserve important fields
                    playlist.id = existingItem.id
                    playlist.status = existingItem.status
                    playlist.exp_date = existingItem.exp_date
                    playlist.active_cons = existingItem.active_cons
                    playlist.max_connections = existingItem.max_connections

                    tvDao.updatePlaylist(playlist)
                } else {
                    toInsert.add(playlist)
                }
            }

            if (toInsert.isNotEmpty()) {
                tvDao.insertAllPlaylists(toInsert)
            }
            // This runs after all writes above have returned, so the posted list reflects the
            // reconciled table.
            loadPlaylistsFromDb()
        }
    }
    fun updatePlaylistInDb(playlist: PlayList) {
        viewModelScope.launch(Dispatchers.IO) {
            // playLists is not reloaded here, so observers keep the old list until
            // loadPlaylistsFromDb runs.
            tvDao.updatePlaylist(playlist)
        }
    }

}
