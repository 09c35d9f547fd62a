/*
 * Loads today's fixtures for every Sport at once and keeps each sport's raw response in
 * SharedPreferences for ten minutes. It trims each sport to its catalogued leagues and publishes
 * the result through state. load fills events and failedSports on an IO coroutine. filterEvents
 * and buildPopularLeagues derive the shown list and league chips from events using selectedSport
 * and selectedLeague, and refreshReadyState re-runs both after a selection changes.
 */
package com.tv.qsmart.screen.gameday

import android.content.SharedPreferences
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.ui.live.CuratedLeague
import app.ui.live.LeagueCatalog
import app.ui.live.MatchEvent
import dagger.hilt.android.lifecycle.HiltViewModel
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch

@HiltViewModel
class GameDayViewModel @Inject constructor(
    private val prefs: SharedPreferences,
) : ViewModel() {

    sealed class UiState {
        object Loading : UiState()
        data class Ready(
            val events: List<MatchEvent>,
            val leagues: List<PopularLeague>,
            val failedSports: List<Sport>,
        ) : UiState()
        object Empty : UiState()
    }

    data class PopularLeague(
        val league: CuratedLeague,
        val logo: String?,
        val count: Int,
    )

    val state = MutableLiveData<UiState>()

    var events: List<MatchEvent> = emptyList()
    var failedSports: List<Sport> = emptyList()

    var selectedSport: Sport? = null
    var selectedLeague: CuratedLeague? = null

    /**
     * Returns parsed fixtures, or null only when the fetch gives nothing and no cached body exists
     * for this sport and date; the body is stored under "gd_<path>_<date>" and its save time under
     * that key plus "_at".
     */
    private suspend fun loadSport(sport: Sport, tz: String, date: String, force: Boolean): List<MatchEvent>? {
        val key = "gd_${sport.path}_$date"
        val tsKey = "${key}_at"
        val cached = prefs.getString(key, null)
        val cachedAt = prefs.getLong(tsKey, 0)
        // A body saved 9 minutes ago is 540,000 ms old, under 600,000, so it is reused; force
        // skips this branch whatever the age.
        if (cached != null && System.currentTimeMillis() - cachedAt < 600_000L && !force) {
            return SportsApi.parseFixtures(sport, cached)
        }
        val body = SportsApi.fetchDayJson(sport, tz, date)
        if (body != null) {
            prefs.edit().putString(key, body).putLong(tsKey, System.currentTimeMillis()).apply()
            // Drop cached entries for any other date.
            val stale = prefs.all.keys.filter { it.startsWith("gd_") && !it.contains(date) }
            // Timestamp keys share the gd_ prefix and the date, so each goes or stays with its
            // body, and other sports' entries for today are kept.
            if (stale.isNotEmpty()) prefs.edit().apply { stale.forEach { remove(it) } }.apply()
            return SportsApi.parseFixtures(sport, body)
        }
        // When the fetch gives null, a cached body of any age is used instead.
        if (cached != null) return SportsApi.parseFixtures(sport, cached)
        return null
    }

    fun load(force: Boolean) {
        // A forced load always refetches; otherwise already-shown data is kept.
        if (!force && events.isNotEmpty() && state.value is UiState.Ready) return
        state.value = UiState.Loading
        // Date and zone both come from the device default, so the cache key and the requested day
        // follow the local calendar day.
        val fmt = SimpleDateFormat("yyyy-MM-dd", Locale.US).apply {
            timeZone = TimeZone.getDefault()
        }
        val date = fmt.format(System.currentTimeMillis())
        val tz = TimeZone.getDefault().id

        viewModelScope.launch(Dispatchers.IO) {
            // All sports load concurrently; a sport whose load throws is
            // reported as failed.
            val perSport = Sport.values().map { sport ->
                async {
                    try { sport to loadSport(sport, tz, date, force) } catch (_: Exception) { sport to null }
                }
            }.awaitAll()
            // Sports with a null result add nothing, and events are regrouped by their own sport
            // field.
            val loaded = perSport.mapNotNull { it.second }.flatten()
            val bySport = loaded.groupBy { it.sport }
            val catalog = LeagueCatalog.leagueIdsBySport
            val filtered = mutableListOf<MatchEvent>()
            bySport.forEach { (sport, list) ->
                if (sport in LeagueCatalog.unfilteredSports) {
                    filtered += list
                } else {
                    // A sport missing from the catalog gets an empty set, so nothing matches and
                    // the fallback below keeps all of its events.
                    val allowed = catalog[sport] ?: emptySet()
                    val match = list.filter { it.leagueId in allowed }
                    // Keep every event of the sport when none is in a catalogued league.
                    filtered += match.ifEmpty { list }
                }
            }
            events = filtered
            failedSports = perSport.filter { it.second == null }.map { it.first }
            // Empty only when all six sports returned null; if every sport loads with zero events,
            // Ready is posted with an empty list.
            if (events.isEmpty() && failedSports.size == Sport.values().size) {
                state.postValue(UiState.Empty)
            } else {
                val filteredList = filterEvents()
                // postValue is used because this runs on the IO dispatcher.
                state.postValue(UiState.Ready(filteredList, buildPopularLeagues(), failedSports))
            }
        }
    }

    /**
     * Output follows LeagueCatalog.leagues order and skips leagues with no events; for example,
     * three events in one league give count 3. A logo is taken only for apiLogo leagues, from the
     * first event that has one.
     */
    fun buildPopularLeagues(): ArrayList<PopularLeague> {
        // Counts events per catalogued league, within the selected sport if any.
        val universe = selectedSport?.let { sport -> events.filter { it.sport == sport } } ?: events
        val counts = universe.groupBy { it.sport to it.leagueId }
        val result = arrayListOf<PopularLeague>()
        for (l in LeagueCatalog.leagues) {
            val group = counts[l.sport to l.leagueId] ?: continue
            val logo = if (l.apiLogo) group.firstNotNullOfOrNull { it.leagueLogo } else null
            result.add(PopularLeague(l, logo, group.size))
        }
        return result
    }

    fun refreshReadyState() {
        // Also rebuilds when state was never set but events are already held.
        if (state.value is UiState.Ready || (state.value == null && events.isNotEmpty())) {
            // Rebuilds events and leagues for the current selection.
            state.value = UiState.Ready(filterEvents(), buildPopularLeagues(), failedSports)
        }
    }

    fun filterEvents(): List<MatchEvent> {
        val base = selectedSport?.let { sport -> events.filter { it.sport == sport } } ?: events
        // Matching on sport as well as leagueId keeps an ID reused by another sport out; a league
        // outside selectedSport yields an empty list.
        val leagueFiltered = selectedLeague?.let { lg ->
            base.filter { it.sport == lg.sport && it.leagueId == lg.leagueId }
        } ?: base
        // Live events come first, and each group is ordered by ascending startEpochSec.
        return leagueFiltered.sortedWith(EventTieBreakComparator(DescendingEventComparator()))
    }
}
