/*
 * Keeps the episode player's state: the current episode position as observable LiveData and the
 * watch-progress records exchanged with the network service. Progress is written through
 * saveLastPlayed and saveSeriesPlayed, each with a fresh queue callback. sendLastPlayed fetches a
 * stored record and posts it to lastPlayed for observers. nextEpisode advances episodeIndex within
 * a bound set by episodeCount.
 */
package com.tv.qsmart.screen.epidsode_player

import android.content.SharedPreferences
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.ui.stringPreference
import service.StreamService
import com.tv.qsmart.model.StreamLastPlayed
import com.tv.qsmart.model.StreamType
import com.tv.qsmart.network.ResponseCallback
import com.tv.qsmart.repository.NetworkService
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class EpisodePlayerViewModel @Inject constructor(networkService: NetworkService, sharedPreferences: SharedPreferences) : ViewModel() {
    private val repository: StreamService = networkService
    /**
     * Starts at 1, and only nextEpisode here changes it, one step per call.
     */
    val episodeIndex = MutableLiveData(1)
    val initialIndex = MutableLiveData(1)
    val pendingIndex = MutableLiveData<Int?>(null)
    /**
     * Mutable so the screen can set it; with the default of 4, nextEpisode stops at index 3.
     */
    var episodeCount = 4
    val externalPlayerUri by sharedPreferences.stringPreference("EXTERNAL_PLAYER", "org.videolan.vlc")
    val vodPlayer by sharedPreferences.stringPreference("vod_player", "exoplayer")

    val lastPlayed = MutableLiveData<StreamLastPlayed>()
    /** Visibility the player gives its audio/subtitle track buttons. */
    var trackButtonsVisibility = android.view.View.VISIBLE

    /** Stores how far (percent) the episode was watched. */
    fun saveLastPlayed(streamId: Int, percent: Float) {
        (repository as NetworkService).saveStreamLastPlayed(
            StreamLastPlayed(id = streamId, streamType = StreamType.EPISODE, length = percent),
            app.util.QueueCallback()
        )
    }
    /** Puts the series first in Recently Watched (its history entry, newest first). */
    fun saveSeriesPlayed(seriesId: Int) {
        (repository as NetworkService).saveStreamLastPlayed(
            StreamLastPlayed(id = seriesId, streamType = StreamType.SERIES, length = 0f),
            app.util.QueueCallback()
        )
    }
    /**
     * Asks the service for this episode's stored record; the request carries length 1f, and the
     * reply reaches lastPlayed through the callback.
     */
    fun sendLastPlayed(streamId: Int){
        val streamLastPlay = StreamLastPlayed(id = streamId, streamType = StreamType.EPISODE, length = 1f)
        (repository as NetworkService).getStreamLastPlayed(streamLastPlay, object :ResponseCallback<Any?>{
            override fun onSuccess(data: Any?) {
                data?.let {
                    // Uses postValue, so the callback may run off the main thread; observers still
                    // receive the value on the main thread.
                    lastPlayed.postValue(it as StreamLastPlayed?)
                } ?: kotlin.run {
                    // Nothing returned: post a placeholder entry with a negative duration
                    lastPlayed.postValue(StreamLastPlayed(id = 1, streamType = StreamType.EPISODE, length = -1f))
                }
            }

            override fun onError(error: Throwable) {}
        })
    }

    /**
     * Advances only while the index is below episodeCount - 1: with a count of 4, index 2 becomes
     * 3, while index 3 stays 3. A null index is left unchanged.
     */
    fun nextEpisode(){
        if(episodeIndex.value != null){
            if(episodeCount-1 > episodeIndex.value!!){
                episodeIndex.value = (episodeIndex.value!!+1)
            }
        }
    }
}
