/*
 * Turns network results for MovieStreamInfo into ResponseState values on the view model's
 * movieInfoState; postValue accepts calls from any thread and delivers them to observers on the
 * main thread.
 */
package app.movieinfo.callbacks

import com.tv.qsmart.model.MovieStreamInfo
import com.tv.qsmart.network.ResponseCallback
import com.tv.qsmart.network.ResponseState
import com.tv.qsmart.screen.movieinfo.MovieInfoViewModel

class MovieStreamCallback(private val model: MovieInfoViewModel) : ResponseCallback<MovieStreamInfo> {
    override fun onError(e: Throwable) {
        model.movieInfoState.postValue(ResponseState.Error(e))
    }

    override fun onSuccess(response: MovieStreamInfo) {
        model.movieInfoState.postValue(ResponseState.Success(response))
    }
}
