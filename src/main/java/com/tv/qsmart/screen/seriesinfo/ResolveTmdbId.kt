/*
 * Looks up a TV show by title, optionally filtered by first-air year, and returns the first search
 * result's id, or null on any failure.
 */
package com.tv.qsmart.screen.seriesinfo

import okhttp3.Request
import java.net.URLEncoder
import org.json.JSONObject

internal suspend fun PortalSeriesInfo.resolveTmdbId(query: String, year: String?): Int? {
    return try {
        val encoded = URLEncoder.encode(query, "UTF-8")
        // The year filter is added only when a year is given, e.g. "Dark" with "2017" gives
        // "query=Dark&first_air_date_year=2017".
        val url = "$tmdbBaseUrl/search/tv?query=$encoded" + (year?.let { "&first_air_date_year=$it" } ?: "")
        // An empty or missing results array gives null, while a first result without an id gives
        // 0.
        http.newCall(Request.Builder().apply { url(url) }.build()).execute().use { resp ->
            JSONObject(resp.body?.string().orEmpty()).optJSONArray("results")
                ?.optJSONObject(0)?.optInt("id")
        }
    } catch (e: Exception) {
        null
    }
}
