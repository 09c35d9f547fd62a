/*
 * Handles one channel's program-guide reply. It picks the listing whose start/stop range, shifted
 * by the view model's epgTime hour offset, contains timestamp, then decodes its title and
 * description. It then stores that listing under channelKey in epgDataLiveData on the main thread.
 * Whether the reply fails or succeeds, the job is removed from viewModel.pendingJobs.
 */
package app.search.callbacks

import android.os.Handler
import android.os.Looper
import com.tv.qsmart.model.EpgListing
import com.tv.qsmart.network.ResponseCallback
import com.tv.qsmart.screen.search.SearchViewModel
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.Job

class EpgLoadCallback(
    private val viewModel: SearchViewModel,
    job: CompletableJob,
    private val timestamp: Long,
    private val channelKey: String
) : ResponseCallback<EpgListing> {
    private val job: Job = job

    override fun onError(throwable: Throwable) {
        // On failure nothing is stored for channelKey, and only the pending job is dropped.
        viewModel.pendingJobs.remove(job)
    }

    override fun onSuccess(data: EpgListing) {
        val epgListing = data as EpgListing
        if (epgListing.epgListings.isNotEmpty()) {
            // first entry whose shifted start/stop range contains the timestamp
            val epgToMap = epgListing.epgListings.find { epgData ->
                val offset = (viewModel.epgTime as String? ?: "0").toInt() * 3600
                val stop = (epgData.stop_timestamp ?: "0").toLong() + offset
                val start = (epgData.start_timestamp ?: "0").toLong() + offset
                // Both bounds are inclusive, and a missing start or stop counts as 0 before the
                // offset is added.
                start <= timestamp && timestamp <= stop
            }
            epgToMap?.copy(title = viewModel.decodeBase64(epgToMap.title), description = viewModel.decodeBase64(epgToMap.description))?.let {
                // The map is copied and set on the main thread, so replies arriving together each
                // add to the entries the others stored.
                Handler(Looper.getMainLooper()).post {
                    val currentMap = viewModel.epgDataLiveData.value?.toMutableMap() ?: mutableMapOf()
                    currentMap.put(channelKey, it)
                    viewModel.epgDataLiveData.value = currentMap
                }
            }
        }
        // This runs after the post is queued, so the job leaves pendingJobs even when nothing
        // matched or the list was empty, possibly before the main-thread map update runs.
        viewModel.pendingJobs.remove(job)
    }
}
