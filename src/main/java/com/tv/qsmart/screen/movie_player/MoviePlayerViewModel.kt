/*
 * View model for a movie player screen that keeps paging and selection counters as LiveData and
 * reads two player settings from the injected SharedPreferences. It reports a movie's last-played
 * record to NetworkService and posts the returned record to lastPlayed. It also saves a movie
 * stream through a BooleanCallback.
 */
package com.tv.qsmart.screen.movie_player

import android.content.SharedPreferences
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.ui.stringPreference
import com.tv.qsmart.model.MovieStream
import com.tv.qsmart.model.MovieStreamInfo
import com.tv.qsmart.model.StreamLastPlayed
import com.tv.qsmart.model.StreamType
import com.tv.qsmart.network.ResponseCallback
import com.tv.qsmart.network.ResponseState
import com.tv.qsmart.repository.NetworkService
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class MoviePlayerViewModel @Inject constructor(
    val networkService: NetworkService,
    sharedPreferences: SharedPreferences
): ViewModel() {
    val currentPage = MutableLiveData(1)
    val totalPages = MutableLiveData(1)
    val selectedIndex = MutableLiveData(0)

    var maxRetries = 4

    val movieStreamInfoState: MutableLiveData<ResponseState<MovieStreamInfo>> = MutableLiveData()
    val lastPlayed : MutableLiveData<StreamLastPlayed> = MutableLiveData()

    /**
     * Read through the stringPreference delegate under the EXTERNAL_PLAYER key.
     */
    val externalPlayerUri by sharedPreferences.stringPreference("EXTERNAL_PLAYER", "")
    /**
     * The second argument, exoplayer, is handed to the delegate as the fallback value.
     */
    val vodPlayer by sharedPreferences.stringPreference("vod_player", "exoplayer")

    fun updateLastPlayed(movieId: Int){
        // Length is fixed at 1.0f whatever the real playback position.
        val streamLastPlayed = StreamLastPlayed(
            id = movieId,
            streamType = StreamType.MOVIE,
            length = 1.0f
        )
        networkService.getStreamLastPlayed(streamLastPlayed, object: ResponseCallback<Any?>{
            override fun onSuccess(data: Any?) {
                (data as StreamLastPlayed?)?.let {
                    // postValue allows this callback to run on any thread.
                    lastPlayed.postValue(it)
                }
            }

            // Failures are dropped, so lastPlayed keeps its previous value.
            override fun onError(e: Throwable) {
            }
        })
    }

    fun fetchStreamInfo(movie: MovieStream) {
        // The save result goes to BooleanCallback, so movieStreamInfoState is not updated here.
        networkService.saveMovieStream(movie, BooleanCallback())
    }
}
