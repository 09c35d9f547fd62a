package com.tv.qsmart.screen.movieinfo

import h9.t_2
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Gives the id of the first search result; any error, including an empty body, gives null.
 */
suspend fun PortalMovieInfo.resolveTmdbId(query: String, year: String?): Int? = withContext(Dispatchers.IO) {
    try {
        val encoded = URLEncoder.encode(query, "UTF-8")
        // The year filter is added only when a year is given.
        val url = "$tmdbBaseUrl/search/movie?query=$encoded${if (year != null) "&year=$year" else ""}"
        val builder = t_2.a_2()
        builder.f(url)
        val req = builder.a()
        httpClient.value.a(req).f().use { resp ->
            val body = resp.o?.g() ?: ""
            val obj = JSONObject(body)
            obj.optJSONArray("results")?.optJSONObject(0)?.optInt("id")
        }
    } catch (e: Exception) {
        null
    }
}
