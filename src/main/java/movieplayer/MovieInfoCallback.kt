package movieplayer

import com.tv.qsmart.model.MovieStreamInfo
import com.tv.qsmart.network.ResponseCallback
import com.tv.qsmart.network.ResponseState
import com.tv.qsmart.screen.movie_player.MoviePlayerViewModel

/** Posts the VOD info answer (or its failure) to the player's movieStreamInfoState. */
class MovieInfoCallback(private val model: MoviePlayerViewModel) : ResponseCallback<MovieStreamInfo> {
    override fun onSuccess(response: MovieStreamInfo) {
        model.movieStreamInfoState.postValue(ResponseState.Success(response))
    }

    override fun onError(e: Throwable) {
        model.movieStreamInfoState.postValue(ResponseState.Error(e))
    }
}
