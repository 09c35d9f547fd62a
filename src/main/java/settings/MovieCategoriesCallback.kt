package settings

import com.tv.qsmart.model.MovieCategory
import com.tv.qsmart.network.ResponseCallback
import com.tv.qsmart.screen.setting.SettingViewModel

/**
 * Posts the playlist's movie categories for the Edit Categories dialog; a failure leaves the list as it was.
 */
class MovieCategoriesCallback(private val viewModel: SettingViewModel) : ResponseCallback<List<MovieCategory>> {
    override fun onSuccess(response: List<MovieCategory>) {
        viewModel.movieCategories.postValue(response)
    }

    override fun onError(e: Throwable) {
    }
}
