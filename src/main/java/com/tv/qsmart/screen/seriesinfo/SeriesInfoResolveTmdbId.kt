/*
 * Searches TMDB for a TV series by title, optionally limited to a first-air year, and returns the
 * id of the first result.
 */
package com.tv.qsmart.screen.seriesinfo

import okhttp3.Request
import org.json.JSONObject
import java.net.URLEncoder

internal suspend fun SeriesInfo.resolveTmdbId(title: String, releaseYear: String?): Int? {
    val encodedQuery = try {
        URLEncoder.encode(title, "UTF-8")
    } catch (e: Exception) {
        return null
    }

    return try {
        val searchUrl = StringBuilder(tmdbBaseUrl)
            .append("/search/tv?query=")
            .append(encodedQuery)
            .append(if (releaseYear != null) "&first_air_date_year=$releaseYear" else "")
            .toString()

        // execute() blocks the thread, so callers run this on an IO dispatcher; any network or
        // JSON error returns null.
        http.newCall(Request.Builder().apply { url(searchUrl) }.build()).execute()
            .use { response ->
                val bodyString = response.body?.string().orEmpty()
                val results = JSONObject(bodyString).optJSONArray("results")
                // A first result without an id yields 0 from optInt, and no results yields null.
                results?.optJSONObject(0)?.optInt("id")
            }
    } catch (e: Exception) {
        null
    }
}
