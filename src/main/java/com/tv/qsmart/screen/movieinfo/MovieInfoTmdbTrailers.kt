/*
 * Fetches a movie's video list on the IO dispatcher and keeps only the trailers hosted on YouTube
 * or Vimeo, in the order the response lists them. A non-success status or any exception gives an
 * empty list.
 */
package com.tv.qsmart.screen.movieinfo

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject

suspend fun tmdbTrailers(info: MovieInfo, movieId: Int): List<TrailerAdapter.Trailer> = withContext(Dispatchers.IO) {
    val videosUrl = "${info.baseUrl}/movie/$movieId/videos"
    try {
        val call = info.httpClient.value.newCall(Request.Builder().apply { url(videosUrl) }.build())
        val r = call.execute()
        if (!r.isSuccessful) {
            r.close()
            return@withContext emptyList()
        }
        val json = JSONObject(r.body?.string().orEmpty())
        val results = json.optJSONArray("results") ?: JSONArray()
        val out = mutableListOf<TrailerAdapter.Trailer>()
        for (i in 0 until results.length()) {
            val obj = results.getJSONObject(i)
            val type = obj.optString("type")
            val site = obj.optString("site")
            // Both checks ignore case, so type "trailer" with site "youtube" passes, while a
            // "Teaser" on YouTube is skipped.
            if (type.equals("Trailer", true) && (site.equals("YouTube", true) || site.equals("Vimeo", true))) {
                val key = obj.optString("key")
                val name = obj.optString("name")
                // The site is stored with the casing from the response, such as "youtube" rather
                // than "YouTube".
                out.add(TrailerAdapter.Trailer(key, site, name))
            }
        }
        r.close()
        out
    } catch (e: Exception) {
        emptyList()
    }
}
