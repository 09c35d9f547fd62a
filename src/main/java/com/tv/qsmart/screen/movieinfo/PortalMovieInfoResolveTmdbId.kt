/*
 * Searches TMDB by title, narrowed by year when one is given, and returns the id of the first
 * match, doing the blocking call on the IO dispatcher.
 */
package com.tv.qsmart.screen.movieinfo

import okhttp3.Request
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

suspend fun PortalMovieInfo.resolveTmdbId(query: String, year: String?): Int? = withContext(Dispatchers.IO) {
    try {
        val encoded = URLEncoder.encode(query, "UTF-8")
        val url = "$tmdbBaseUrl/search/movie?query=$encoded${if (year != null) "&year=$year" else ""}"
        val builder = Request.Builder()
        builder.url(url)
        val req = builder.build()
        httpClient.value.newCall(req).execute().use { resp ->
            val body = resp.body?.string() ?: ""
            val obj = JSONObject(body)
            // Missing or empty results give null, while a first result without an id gives 0 from
            // optInt.
            obj.optJSONArray("results")?.optJSONObject(0)?.optInt("id")
        }
    } catch (e: Exception) {
        // Network or JSON errors, including an empty body, turn into null.
        null
    }
}
