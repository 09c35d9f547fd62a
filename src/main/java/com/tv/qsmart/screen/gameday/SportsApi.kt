package com.tv.qsmart.screen.gameday

import app.ui.live.MatchEvent
import com.tv.qsmart.util.Endpoints
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import org.json.JSONObject

/**
 * The Game Day fixtures source: one day of one sport per request,
 * GET <base>/v1/sports/<sport path>/fixtures?date=yyyy-MM-dd&tz=<zone id>.
 */
object SportsApi {
    private const val BASE_URL = "https://sports.example"

    /** The raw answer, or null on any network or HTTP failure. Blocking: call off the main thread. */
    fun fetchDayJson(sport: Sport, tz: String, date: String): String? {
        val url = Endpoints.local(BASE_URL) + "/v1/sports/" + sport.path + "/fixtures?date=" +
            URLEncoder.encode(date, "UTF-8") + "&tz=" + URLEncoder.encode(tz, "UTF-8")
        return try {
            val connection = URL(url).openConnection() as HttpURLConnection
            connection.connectTimeout = 15_000
            connection.readTimeout = 15_000
            try {
                if (connection.responseCode !in 200..299) return null
                connection.inputStream.bufferedReader().use { it.readText() }
            } finally {
                connection.disconnect()
            }
        } catch (e: Exception) {
            null
        }
    }

    /** Reads {"fixtures":[...]}; entries without teams are skipped. Throws on a body that is not JSON. */
    fun parseFixtures(sport: Sport, body: String): List<MatchEvent> {
        val fixtures = JSONObject(body).optJSONArray("fixtures") ?: return emptyList()
        val result = ArrayList<MatchEvent>(fixtures.length())
        for (i in 0 until fixtures.length()) {
            val f = fixtures.optJSONObject(i) ?: continue
            val league = f.optJSONObject("league") ?: JSONObject()
            val home = f.optJSONObject("home") ?: continue
            val away = f.optJSONObject("away") ?: continue
            result.add(
                MatchEvent(
                    sport = sport,
                    matchId = f.optString("id"),
                    leagueId = league.optString("id"),
                    league = league.optString("name"),
                    country = league.optStringOrNull("country"),
                    leagueLogo = league.optStringOrNull("logo"),
                    homeName = home.optString("name"),
                    awayName = away.optString("name"),
                    homeLogo = home.optStringOrNull("logo"),
                    awayLogo = away.optStringOrNull("logo"),
                    homeScore = home.optIntOrNull("score"),
                    awayScore = away.optIntOrNull("score"),
                    startEpochSec = f.optLong("start", 0L),
                    statusShort = f.optString("status"),
                )
            )
        }
        return result
    }

    private fun JSONObject.optStringOrNull(name: String): String? =
        if (isNull(name)) null else optString(name).takeIf { it.isNotBlank() }

    private fun JSONObject.optIntOrNull(name: String): Int? =
        if (isNull(name)) null else optInt(name, Int.MIN_VALUE).takeIf { it != Int.MIN_VALUE }
}
