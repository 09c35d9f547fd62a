/*
 * Merges last-played progress into a list of streams and publishes it through viewModel.streams.
 * If the request fails, the list is posted unchanged.
 */
package app.movieinfo.callbacks

import com.tv.qsmart.model.MovieStream
import com.tv.qsmart.model.StreamLastPlayed
import com.tv.qsmart.network.ResponseCallback
import com.tv.qsmart.screen.movieinfo.PortalMovieInfoViewModel

class StreamProgressCallback(
    private val streams: List<@JvmSuppressWildcards MovieStream>,
    private val viewModel: PortalMovieInfoViewModel
) : ResponseCallback<Any?> {

    override fun onError(throwable: Throwable) {
        viewModel.streams.postValue(streams)
    }

    override fun onSuccess(responseData: Any?) {
        val response = responseData as List<StreamLastPlayed>
        for (stream in streams) {
            for (playedStream in response) {
                // Nested scan over both lists. When several played entries share an id, the length
                // of the last one wins.
                if (stream.stream_id == playedStream.id) {
                    stream.progress = playedStream.length
                }
            }
        }

        viewModel.streams.postValue(streams)
    }
}
