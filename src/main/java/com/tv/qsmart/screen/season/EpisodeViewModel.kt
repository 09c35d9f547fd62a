/*
 * Holds the page, selection, series-info and episode-list state for a season screen, and merges
 * last-played progress into episodes. syncEpisodeProgress asks networkService for every
 * last-played episode stream. It writes each matching entry's length into that episode's progress
 * and then posts the list to episodes. If the request fails, it posts the list unchanged, so
 * observers receive the episodes whichever way the request ends.
 */
package com.tv.qsmart.screen.season

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.tv.qsmart.model.Episode
import com.tv.qsmart.model.SeriesStreamInfo
import com.tv.qsmart.model.StreamLastPlayed
import com.tv.qsmart.model.StreamType
import com.tv.qsmart.network.ResponseCallback
import com.tv.qsmart.network.ResponseState
import com.tv.qsmart.repository.NetworkService

import dagger.hilt.android.lifecycle.HiltViewModel

import javax.inject.Inject

@HiltViewModel
class EpisodeViewModel @Inject
constructor(val networkService: NetworkService) : ViewModel() {
    val pageSize = 2

    // The screen opens on the season column (page 0), as PortalEpisodeActivity's focusColumn 0.
    val pageNumber = MutableLiveData(0)

    val selectedPosition = MutableLiveData(0)
    val seriesInfoState = MutableLiveData<ResponseState<SeriesStreamInfo?>?>()
    val episodes = MutableLiveData<List<Episode?>?>()

    fun syncEpisodeProgress(listOfEpisode: List<Episode?>) {
        networkService.getAllStreamLastPlayed(StreamType.EPISODE, object : ResponseCallback<List<StreamLastPlayed>> {
            override fun onError(e: Throwable) {
                // Posting the original list keeps episodes visible without progress values when
                // the request fails.
                episodes.postValue(listOfEpisode)
            }

            override fun onSuccess(response: List<StreamLastPlayed>) {
                val listParsed = response
                listOfEpisode.forEach { episode ->
                    listParsed.forEach {
                        // Every response entry is checked against every episode, so if two entries
                        // share an id, the later entry's length is the one that remains.
                        if (episode?.id != null && episode.id!!.toInt() == it.id) {
                            episode.progress = it.length
                        }
                    }
                }
                episodes.postValue(listOfEpisode)
            }
        })
    }
}
