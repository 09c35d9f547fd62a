package com.tv.qsmart.screen.movieinfo

import d9.i_2
import h9.t_2

import org.json.JSONArray
import org.json.JSONObject

internal suspend fun tmdbTrailers(
    info: PortalMovieInfo,
    movieId: Int
): List<TrailerAdapter.Trailer> {
    // Any failure returns an empty list, so an error looks the same as a movie with no trailers.
    return try {
        val url = "${info.tmdbBaseUrl}/movie/$movieId/videos"
        val response = info.httpClient.value.a(t_2.a_2().f(url).a()).f()
        response.use {
            val json = JSONObject(response.o?.g().orEmpty())
            val results = json.optJSONArray("results") ?: JSONArray()
            val trailers = mutableListOf<TrailerAdapter.Trailer>()
            // Trailers keep the order the response lists them in.
            for (i in 0 until results.length()) {
                val item = results.getJSONObject(i)
                val type = item.optString("type")
                val site = item.optString("site")
                // Entries failing either check on type or site are dropped; the site string is
                // passed through as received.
                if (i_2.L0(type, "Trailer") && (i_2.L0(site, "YouTube") || i_2.L0(site, "Vimeo"))) {
                    trailers.add(
                        TrailerAdapter.Trailer(
                            item.optString("key"),
                            site,
                            item.optString("name")
                        )
                    )
                }
            }
            trailers
        }
    } catch (_: Exception) {
        emptyList()
    }
}
