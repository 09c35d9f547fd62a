/*
 * Holds the movie info screen's state as LiveData: tab, page, info response, favorite flag and
 * stream list. Streams are merged with last-played progress through a callback from the network
 * service. Favorites are read and written through TvDao on the IO dispatcher, and reads are scoped
 * to the session playlist. Results are published with postValue because the work runs off the main
 * thread.
 */
package com.tv.qsmart.screen.movieinfo

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.tv.qsmart.db.dao.TvDao
import com.tv.qsmart.model.Favorite
import com.tv.qsmart.model.MovieStream
import com.tv.qsmart.model.MovieStreamInfo
import com.tv.qsmart.model.StreamLastPlayed
import com.tv.qsmart.model.StreamType
import com.tv.qsmart.network.ResponseCallback
import com.tv.qsmart.network.ResponseState
import com.tv.qsmart.repository.NetworkService
import dagger.hilt.android.lifecycle.HiltViewModel
import app.session.SessionPlayList
import service.StreamService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import javax.inject.Inject

@HiltViewModel
class MovieInfoViewModel @Inject constructor(
    networkService: NetworkService,
    val tvDao: TvDao,
    val sessionPlayList: SessionPlayList
) : ViewModel() {
    /**
     * The injected NetworkService is exposed as a StreamService; getMovieLastPlayed casts it back,
     * so the injected object must stay a NetworkService.
     */
    val networkService: StreamService = networkService
    var currentPage = 1

    val selectedTab = MutableLiveData(0)
    val pageNumber = MutableLiveData(1)
    
    val movieInfoState = MutableLiveData<ResponseState<MovieStreamInfo?>>()
    val favoriteState = MutableLiveData<Boolean>()
    val movieStreams = MutableLiveData<List<MovieStream>>()

    /** The injected NetworkService, for the calls StreamService does not declare. */
    val repository: StreamService get() = networkService

    /** Shows the given streams, each with its last-played progress. */
    fun loadMovieStreams(streams: List<MovieStream>) = getMovieLastPlayed(streams)


    fun getMovieLastPlayed(streams: List<MovieStream>) {
        (networkService as NetworkService).getAllStreamLastPlayed(StreamType.MOVIE, LastPlayedCallback(streams, this))
    }

    class LastPlayedCallback(private val streams: List<MovieStream>, private val model: MovieInfoViewModel) :
        ResponseCallback<List<StreamLastPlayed>> {
        override fun onSuccess(response: List<StreamLastPlayed>) {
            val list = response
            // The lambda never returns null, so no stream is dropped. Matching uses item.id
            // against stream_id and takes the first hit, and apply changes the stream objects in
            // the caller's list too. For example, stream 42 with a last-played length of 1200 gets
            // progress 1200.
            val updatedStreams = streams.mapNotNull { stream ->
                val lastPlayedItem = list.find { item -> item.id == stream.stream_id }
                if (lastPlayedItem != null) {
                    stream.apply { progress = lastPlayedItem.length }
                } else {
                    stream
                }
            }
            model.movieStreams.postValue(updatedStreams)
        }

        override fun onError(e: Throwable) {
            // On failure the streams are still shown, only without progress.
            model.movieStreams.postValue(streams)
        }
    }

    fun checkFavoriteStatus(streamId: Int) {
        // When the session has no playlist, nothing is queried and favoriteState keeps its old
        // value.
        sessionPlayList.playList?.let { playList ->
            viewModelScope.launch(Dispatchers.IO) {
                val isFavorite = tvDao.isFavorite(streamId, playList.id, "movie")
                favoriteState.postValue(isFavorite)
            }
        }
    }

    /**
     * isFavorite is the new state being requested. Both branches rewrite the movie row under
     * playlistId = categoryID with a matching is_favorite flag.
     */
    fun toggleFavorite(isFavorite: Boolean, stream: MovieStream, categoryID: Int) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                if (isFavorite) {
                    tvDao.insertFavorites(listOf(Favorite(stream.stream_id, categoryID, "movie")))
                    tvDao.insertMovie(stream.copy(playlistId = categoryID).apply { is_favorite = true })
                } else {
                    // The inner catch ignores a failed delete, so the movie row is still rewritten
                    // with is_favorite = false and the UI shows the removal.
                    try {
                        tvDao.deleteFavorite(stream.stream_id, categoryID, "movie") // Remove from favorites
                    } catch (e: Exception) {}
                    tvDao.insertMovie(stream.copy(playlistId = categoryID).apply { is_favorite = false })
                }
                // Update UI on success
                favoriteState.postValue(isFavorite)
            } catch (e: Exception) {
                // If there was an error, revert the UI
                favoriteState.postValue(!isFavorite)
            }
        }
    }


}
