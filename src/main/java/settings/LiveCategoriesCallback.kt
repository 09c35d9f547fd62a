package settings

import com.tv.qsmart.model.LiveCategory
import com.tv.qsmart.network.ResponseCallback
import com.tv.qsmart.screen.setting.SettingViewModel

/**
 * Posts the playlist's live categories for the Edit Categories dialog; a failure leaves the list as it was.
 */
class LiveCategoriesCallback(private val viewModel: SettingViewModel) : ResponseCallback<List<LiveCategory>> {
    override fun onSuccess(response: List<LiveCategory>) {
        viewModel.liveCategories.postValue(response)
    }

    override fun onError(e: Throwable) {
    }
}
