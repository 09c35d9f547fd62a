package settings

import com.tv.qsmart.model.SeriesCategory
import com.tv.qsmart.network.ResponseCallback
import com.tv.qsmart.screen.setting.SettingViewModel

/**
 * Posts the playlist's series categories for the Edit Categories dialog; a failure leaves the list as it was.
 */
class SeriesCategoriesCallback(private val viewModel: SettingViewModel) : ResponseCallback<List<SeriesCategory>> {
    override fun onSuccess(response: List<SeriesCategory>) {
        viewModel.seriesCategories.postValue(response)
    }

    override fun onError(e: Throwable) {
    }
}
