/*
 * Fetches a show's details and returns its episode count, comma-joined genre names and average
 * vote as a triple, or three nulls on any exception.
 */
package com.tv.qsmart.screen.seriesinfo

import okhttp3.Request
import org.json.JSONObject

internal suspend fun PortalSeriesInfo.tmdbDetails(tmdbId: Int): Triple<Int?, String?, Double?> = try {
    http.newCall(Request.Builder().apply { url("$tmdbBaseUrl/tv/$tmdbId") }.build()).execute().use { resp ->
        val json = JSONObject(resp.body?.string().orEmpty())
        // A missing or zero episode count becomes null.
        val episodes = json.optInt("number_of_episodes", 0).takeIf { it > 0 }
        val arr = json.optJSONArray("genres")
        // Genres are null when the array is missing or empty.
        val genres = (0 until (arr?.length() ?: 0))
            .joinToString(", ") { arr!!.getJSONObject(it).optString("name") }
            .takeIf { it.isNotEmpty() }
        // A missing vote_average gives 0.0, so the rating is null only when an exception occurs.
        val rating = json.optDouble("vote_average", 0.0)
        Triple(episodes, genres, rating)
    }
} catch (e: Exception) {
    Triple(null, null, null)
}
