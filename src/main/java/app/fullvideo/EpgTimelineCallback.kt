/*
 * Turns an EPG listing into day groups for a timeline and marks the entry airing now. Entries are
 * walked in list order, and a new group starts whenever the date part of start differs from the
 * previous grouped entry's. The airing entry's group index and its position inside that group go
 * to selectedDay and currentDayIndex. All groups then go to epgTimesState, and an empty listing
 * posts an Error.
 */
package app.fullvideo

import com.tv.qsmart.model.EpgListing
import com.tv.qsmart.model.EpgTimeArchive
import com.tv.qsmart.network.ResponseCallback
import com.tv.qsmart.network.ResponseState
import com.tv.qsmart.screen.fullvideo.FullScreenViewModel

import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Groups the EPG listing by day and marks the program airing now,
 * with timestamps shifted by [timeOffset] seconds.
 */
class EpgTimelineCallback(
    val model: FullScreenViewModel,
    val timeOffset: Int
) : ResponseCallback<EpgListing> {

    override fun onSuccess(result: EpgListing) {
        val listing = result
        val epgTimeArchives = mutableListOf<EpgTimeArchive>()

        val nowSeconds = System.currentTimeMillis() / 1000
        var lastDate: String? = ""

        if (listing.epgListings.isNotEmpty()) {
            for (epgData in listing.epgListings) {
                // Entries with no start are skipped, so they are neither grouped nor checked for
                // now playing.
                val start = epgData.start ?: continue

                // Group programs by day
                val day = start.split(" ")[0]
                if (lastDate != day) {
                    lastDate = day
                    val epgDataMutableList = arrayListOf(epgData)
                    val locale = Locale.ENGLISH
                    val startDate = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", locale).parse(start)
                    // The group heading is the weekday, month name and day number, written in
                    // English.
                    val formattedDate = SimpleDateFormat("EEEE MMMM dd", locale).format(startDate)
                    epgTimeArchives.add(EpgTimeArchive(formattedDate, epgDataMutableList))
                } else {
                    epgTimeArchives.last().listOfEpgData.add(epgData)
                }

                // Mark the currently playing program
                val startTs = epgData.start_timestamp?.toLongOrNull() ?: 0L
                val stopTs = epgData.stop_timestamp?.toLongOrNull() ?: 0L
                val adjustedStart = startTs + timeOffset
                val adjustedEnd = stopTs + timeOffset

                if (adjustedStart <= nowSeconds && nowSeconds <= adjustedEnd) {
                    epgData.now_playing = 1
                    // Both indices point at the group and slot just filled, because the entry was
                    // appended before this check. If several entries match, the last match's
                    // indices are posted.
                    model.selectedDay.postValue(epgTimeArchives.size - 1)
                    model.currentDayIndex.postValue(epgTimeArchives.last().listOfEpgData.size - 1)
                }
            }
            model.epgTimesState.postValue(ResponseState.Success(ArrayList(epgTimeArchives)))
        } else {
            val exception = Exception()
            model.epgTimesState.postValue(ResponseState.Error(exception))
        }
    }

    override fun onError(throwable: Throwable) {
        model.epgTimesState.postValue(ResponseState.Error(throwable))
    }
}
