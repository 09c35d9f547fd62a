/*
 * Finds the first EPG entry whose start–stop window, shifted by hoursOffset hours, contains
 * timestamp, and posts it as Success to the view model's epgState. No match, or a failed request,
 * posts an Error there instead.
 */
package app.fullvideo

import com.tv.qsmart.model.EpgListing
import com.tv.qsmart.network.ResponseCallback
import com.tv.qsmart.network.ResponseState
import com.tv.qsmart.screen.fullvideo.FullScreenViewModel

/**
 * Posts the EPG entry airing at [timestamp], with entry times shifted by [hoursOffset] hours.
 */
class CurrentEpgCallback(
    val hoursOffset: Int,
    val timestamp: Long,
    val model: FullScreenViewModel
) : ResponseCallback<EpgListing> {

    override fun onSuccess(result: EpgListing) {
        val listing = result
        val currentEpg = listing.epgListings.firstOrNull { epgData ->
            val stopTs = (epgData.stop_timestamp ?: "0").toLong()
            // An offset of 2 hours adds 7200 seconds to both ends of each entry's window.
            val offsetSeconds = (hoursOffset * 3600).toLong()
            val adjustedStop = stopTs + offsetSeconds
            val startTs = (epgData.start_timestamp ?: "0").toLong()
            val adjustedStart = startTs + offsetSeconds
            // Both ends are inclusive, so at a boundary shared by two entries firstOrNull picks
            // the entry listed first.
            timestamp in adjustedStart..adjustedStop
        }

        if (currentEpg != null) {
            model.epgState.postValue(ResponseState.Success(currentEpg))
        } else {
            val exception = NullPointerException("No current EPG found for Xtream")
            model.epgState.postValue(ResponseState.Error(exception))
        }
    }

    override fun onError(throwable: Throwable) {
        model.epgState.postValue(ResponseState.Error(throwable))
    }
}
