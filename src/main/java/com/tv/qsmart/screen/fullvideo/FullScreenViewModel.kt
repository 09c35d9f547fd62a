/*
 * Holds the EPG state for full-screen playback and the stored player settings. initPortalEpg runs
 * on the IO dispatcher. It asks the portal for its week of dates, or falls back to eight local
 * days. It builds one empty EpgTimeArchive per day and records each day's portal date in
 * dateByIndex. On the main thread it then publishes the list to epgTimesState, selects today and
 * calls loadPortalEpgForDate. That call only works once epgTimesState already holds a Success
 * list, so initPortalEpg must run first. Each later call fills one empty day in that shared list,
 * marks the programme airing now and sets the list again.
 */
package com.tv.qsmart.screen.fullvideo

import android.app.Application
import android.content.SharedPreferences
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.tv.qsmart.db.dao.TvDao
import com.tv.qsmart.model.EpgData
import com.tv.qsmart.model.EpgTimeArchive
import com.tv.qsmart.model.PlayList
import com.tv.qsmart.network.PortalAuthState
import com.tv.qsmart.network.PortalPhpDetector
import com.tv.qsmart.network.ResponseState
import com.tv.qsmart.repository.NetworkService
import com.tv.qsmart.screen.live.PortalLiveRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import okhttp3.Request
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import app.player.PortalDate
import app.ui.stringPreference

@HiltViewModel
class FullScreenViewModel @Inject constructor(
    application: Application,
    sharedPreferences: SharedPreferences,
    private val tvDao: TvDao,
    val networkService: NetworkService
) : AndroidViewModel(application) {

    /**
     * Kept public so helpers such as portalStreamMeta can pass the context to the repository.
     */
    val appContext: Application = application
    /**
     * Written with postValue by portalStreamMeta, which may run off the main thread.
     */
    val epgState = MutableLiveData<ResponseState<EpgData>>()
    /**
     * The stored value is a number of hours as a string. loadPortalEpgForDate multiplies it by
     * 3600, so "2" shifts every programme by 7200 seconds.
     */
    private var epgTime by stringPreference(sharedPreferences, key = "EPG_TIME", "0")
    private var livePlayer by stringPreference(sharedPreferences, key = "live_player", "ijk")
    private var streamFormat by stringPreference(sharedPreferences, key = "stream_format", "ts")

    val portalRepository = PortalLiveRepository(application, tvDao)

    /** Index of the playing stream in the activity's stream list. */
    val selectedIndex = MutableLiveData(0)

    fun epgStateLiveData(): MutableLiveData<ResponseState<EpgData>> = epgState

    val epgTimesState = MutableLiveData<ResponseState<ArrayList<EpgTimeArchive>>>()
    val selectedDay = MutableLiveData(0)
    private val dayIndexState = MutableLiveData<Int>()  // public setter

    val visibleDays = 2
    val statusIndex = MutableLiveData(1)
    /**
     * Index of the now-playing programme within the most recently loaded day; it is left unchanged
     * when no programme matches.
     */
    val currentDayIndex = MutableLiveData(0)

    /**
     * Filled only from the portal's week list. In the local fallback it stays empty, so
     * loadPortalEpgForDate derives the date from the position instead.
     */
    private val dateByIndex = mutableMapOf<Int, String>() // index -> yyyy-MM-dd

    fun initPortalEpg(playList: PlayList, channelId: String) {
        viewModelScope.launch(Dispatchers.IO) {
            val auth = portalRepository.ensureHandshake(appContext, playList)
            // A failed handshake or an unknown portal script gives an empty list, which selects
            // the local eight-day fallback below.
            val weekDates: List<PortalDate> = if (!auth) {
                emptyList()
            } else {
                val phpBase = PortalPhpDetector.getPortalRootBase(playList.url)
                val portal = portalRepository.getPortalPhp(playList)
                if (portal == null) {
                    emptyList()
                } else {
                    val url = "$phpBase/$portal?type=epg&action=get_week&JsHttpRequest=1-xml"
                    val dates = ArrayList<PortalDate>()
                    try {
                        val req = Request.Builder().apply {
                            url(url)
                            header("Authorization", "Bearer ${PortalAuthState.token}")
                            header(
                                "User-Agent",
                                "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG200 stbapp ver: 4 rev: 2738 Mobile Safari/533.3"
                            )
                            header("Cookie", PortalLiveRepository.getCookieHeader(appContext))
                            get()
                        }.build()

                        // use closes the response; a missing body gives null, which the check
                        // below treats as no data.
                        val response = portalRepository.portalClient.newCall(req).execute().use { resp ->
                            resp.body?.string()?.trim()
                        }

                        // The body is parsed only when it carries a "js" key, so other replies
                        // yield no portal days.
                        if (!response.isNullOrEmpty() && response.contains("\"js\"")) {
                            val res = JSONObject(response).optJSONArray("js")
                            if (res != null) {
                                for (i in 0 until res.length()) {
                                    val day = res.optJSONObject(i)
                                    dates.add(
                                        PortalDate(
                                            humanDate = day.optString("f_human"),
                                            mysqlDate = day.optString("f_mysql"),
                                            isToday = day.optInt("today", 0)
                                        )
                                    )
                                }
                            }
                        }
                    } catch (e: Exception) {
                        // keep whatever days were read before the failure
                    }
                    dates
                }
            }


            val times = ArrayList<EpgTimeArchive>()
            // Defaults to 6 because in the fallback list (offsets -6..1) index 6 is today. It also
            // stays 6 when no portal day has today set to 1.
            var todayIndex = 6
            dateByIndex.clear()

            // The ISO pattern uses Locale.US so parsing does not depend on the device language;
            // the label uses the device locale.
            val iso = SimpleDateFormat("yyyy-MM-dd", Locale.US)
            val human = SimpleDateFormat("EEEE dd MMMM", Locale.getDefault())

            if (weekDates.isNotEmpty()) {
                weekDates.forEachIndexed { i, d ->
                    val textDate = d.humanDate
                    val date = d.mysqlDate
                    // If the portal date cannot be parsed, or parse returns null, the portal's own
                    // human-readable text is used as the label.
                    val dayLabel = try {
                        val parsed = iso.parse(date)
                        if (parsed != null) human.format(parsed) else textDate
                    } catch (e: Exception) {
                        textDate
                    }
                    times.add(EpgTimeArchive(dayLabel, arrayListOf()))
                    // times.lastIndex equals i here, so map keys match list positions.
                    dateByIndex[times.lastIndex] = date
                    if (d.isToday == 1) todayIndex = i
                }
            } else {
                // Eight days: six past, today and tomorrow, with list index = d + 6.
                for (d in -6..1) {
                    val cal = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, d) }
                    val dayLabel = human.format(cal.time);   // friendly label
                    times.add(EpgTimeArchive(dayLabel, arrayListOf()))
                }
            }

            // LiveData.value must be set on the main thread. loadPortalEpgForDate reads
            // epgTimesState.value, so the list has to be set before that call.
            withContext(Dispatchers.Main) {
                epgTimesState.value = ResponseState.Success(times)
                selectedDay.value = todayIndex
                loadPortalEpgForDate(playList, channelId, todayIndex)
            }
        }
    }

    fun loadPortalEpgForDate(playList: PlayList, channelId: String, position: Int) {
        // Returns early when no list is published, when the position is out of range or when the
        // day is already filled. A day whose fetch came back empty stays empty and is requested
        // again on the next call.
        val archives = (epgTimesState.value as? ResponseState.Success)?.response ?: return
        if (position !in archives.indices) return
        if (archives[position].listOfEpgData.isNotEmpty()) return

        viewModelScope.launch(Dispatchers.IO) {
            try {
                var date = dateByIndex[position]
                // Same mapping as the fallback list: position 7 gives today + 1, which is
                // tomorrow.
                if (date == null) {
                    val calendar = Calendar.getInstance()
                    calendar.add(Calendar.DAY_OF_YEAR, position - 6)
                    date = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.time)
                }

                val epgList = portalRepository.getEpgForDate(appContext, playList, channelId, date)
                if (epgList.isNotEmpty()) {
                    val currentEpoch = System.currentTimeMillis() / 1000
                    // A non-numeric preference throws here; the catch below then leaves the day
                    // empty.
                    val offset = (epgTime() ?: "0").toInt() * 3600
                    val processedEpgList = epgList.map { epgData ->
                        val startTimeEpoch = epgData.start_timestamp?.toLongOrNull() ?: 0L
                        val stopTimeEpoch = epgData.stop_timestamp?.toLongOrNull() ?: 0L
                        val adjustedStartTime = startTimeEpoch + offset
                        val adjustedStopTime = stopTimeEpoch + offset

                        if (adjustedStartTime > 0L && adjustedStopTime > 0L) {
                            // Both ends are inclusive. Example: start 1000, stop 2000, offset 3600
                            // gives the range 4600..5600, so at now = 5000 the entry is marked.
                            val isCurrentlyPlaying = adjustedStartTime <= currentEpoch && currentEpoch <= adjustedStopTime
                            if (isCurrentlyPlaying) epgData.copy(now_playing = 1) else epgData
                        } else {
                            epgData
                        }
                    }

                    withContext(Dispatchers.Main) {
                        val currentTimeIndex = archives[position]
                        // The shared list is changed in place on the main thread and keeps its
                        // date label. It is then reposted below.
                        archives[position] = EpgTimeArchive(currentTimeIndex.date, ArrayList(processedEpgList))

                        processedEpgList.indexOfFirst { epgData ->
                            (epgData.now_playing == 1)
                        }.let { index ->
                            if (index != -1) {
                                currentDayIndex.postValue(index)
                            }
                        }
                        // The same ArrayList is set again. LiveData notifies observers on every
                        // setValue, so they see the filled day.
                        epgTimesState.value = ResponseState.Success(archives)
                    }
                }
            } catch (e: Exception) {
                // a failed load leaves the day without EPG entries
            }
        }
    }

    /**
     * Each call reads the current stored value, so changes written elsewhere to the same
     * preferences are picked up.
     */
    fun epgTime() = epgTime
    fun livePlayer() = livePlayer
    fun streamFormat() = streamFormat
    fun dayIndexLiveData(): MutableLiveData<Int> = dayIndexState
    fun setDayIndex(index: Int) {
        dayIndexState.value = index
    }

    private var retries = 0
    fun setRetries(retries: Int) {
        this.retries = retries
    }

}
