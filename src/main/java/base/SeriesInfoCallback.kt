package base

import com.tv.qsmart.model.SeriesStreamInfo
import com.tv.qsmart.network.ResponseCallback
import com.tv.qsmart.network.ResponseState
import com.tv.qsmart.screen.season.EpisodeViewModel

/**
 * Hands the get_series_info answer to the episode screen's state.
 */
class SeriesInfoCallback(private val viewModel: EpisodeViewModel) : ResponseCallback<SeriesStreamInfo> {
    override fun onSuccess(response: SeriesStreamInfo) {
        viewModel.seriesInfoState.postValue(ResponseState.Success(response))
    }

    override fun onError(e: Throwable) {
        viewModel.seriesInfoState.postValue(ResponseState.Error(e))
    }
}
