/*
 * Fetches a movie's video listing from the videos endpoint under info.tmdbBaseUrl and keeps only
 * trailers hosted on YouTube or Vimeo. Each kept entry holds the video key, site and name, in that
 * order. The request runs synchronously, and any failure gives an empty list.
 */
package com.tv.qsmart.screen.movieinfo

import okhttp3.Request

import org.json.JSONArray
import org.json.JSONObject

internal suspend fun tmdbTrailers(
    info: PortalMovieInfo,
    movieId: Int
): List<TrailerAdapter.Trailer> {
    return try {
        val url = "${info.tmdbBaseUrl}/movie/$movieId/videos"
        val response = info.httpClient.value.newCall(Request.Builder().url(url).build()).execute()
        response.use {
            val json = JSONObject(response.body?.string().orEmpty())
            val results = json.optJSONArray("results") ?: JSONArray()
            val trailers = mutableListOf<TrailerAdapter.Trailer>()
            for (i in 0 until results.length()) {
                val item = results.getJSONObject(i)
                val type = item.optString("type")
                val site = item.optString("site")
                // Both checks ignore case, so a "trailer" on "youtube" is kept, while a "Teaser",
                // or a trailer on any other site, is dropped.
                if (type.equals("Trailer", ignoreCase = true) && (site.equals("YouTube", ignoreCase = true) || site.equals("Vimeo", ignoreCase = true))) {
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
