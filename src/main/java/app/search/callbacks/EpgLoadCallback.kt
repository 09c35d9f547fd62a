package app.search.callbacks

import com.tv.qsmart.model.EpgListing
import com.tv.qsmart.network.ResponseCallback
import com.tv.qsmart.screen.search.SearchViewModel
import kotlinx.coroutines.e1_2
import kotlinx.coroutines.t_2

class EpgLoadCallback(
    private val viewModel: SearchViewModel,
    job: e1_2,
    private val timestamp: Long,
    private val channelKey: String
) : ResponseCallback {
    private val job: t_2 = job

    override fun onError(throwable: Throwable) {
        viewModel.pendingJobs.remove(job)
    }

    override fun onSuccess(data: Any?) {
        val epgListing = data as EpgListing
        if (epgListing.epgListings.isNotEmpty()) {
            // The existing map is copied and then posted whole, so entries for other channels are
            // kept.
            val currentMap = viewModel.epgDataLiveData.value?.toMutableMap() ?: mutableMapOf()
            // first entry whose shifted start/stop range contains the timestamp
            val epgToMap = epgListing.epgListings.find { epgData ->
                val offset = (viewModel.epgTimeProperty.getValue(
                    SearchViewModel.delegatedProperties[1]
                ) as String? ?: "0").toInt() * 3600
                // The stored hour offset counts as 0 when null and shifts both bounds: "2" adds
                // 7200 seconds. Missing timestamps count as 0.
                val stop = (epgData.stop_timestamp ?: "0").toLong() + offset
                val start = (epgData.start_timestamp ?: "0").toLong() + offset
                start <= timestamp && timestamp <= stop
            }
            // With no matching entry nothing is posted; otherwise title and description are
            // decoded before storing.
            epgToMap?.copy(title = SearchViewModel.decodeBase64(viewModel, epgToMap.title), description = SearchViewModel.decodeBase64(viewModel, epgToMap.description))?.let {
                currentMap.put(channelKey, it)
                viewModel.epgDataLiveData.postValue(currentMap)
            }
        }
        // The job leaves pendingJobs after every successful response, even when nothing matched.
        viewModel.pendingJobs.remove(job)
    }
}
