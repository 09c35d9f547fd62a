/*
 * Requests a series' video list and keeps only trailers hosted on YouTube or Vimeo, each built
 * from its key, site and name for the trailer adapter. Every entry is scanned with no count limit.
 * Any exception while building, sending or parsing returns an empty list.
 */
package com.tv.qsmart.screen.seriesinfo

import okhttp3.Request
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONObject

internal suspend fun SeriesInfo.tmdbTrailers(tmdbId: Int): List<TrailerAdapter.Trailer> {
    val request = try {
        // request trailer
        Request.Builder().url("$tmdbBaseUrl/tv/$tmdbId/videos").build()
    } catch (e: Exception) {
        return emptyList()
    }

    // response trailers/videos
    val response = try {
        http.newCall(request).execute()
    } catch (e: Exception) {
        return emptyList()
    }

    return try {
        response.use { r: Response ->
            val body = r.body?.string().orEmpty()
            // root json object
            val root = JSONObject(body)
            // [results] json object array
            val array = root.optJSONArray("results") ?: JSONArray()
            val results = mutableListOf<TrailerAdapter.Trailer>()

            for (i in 0 until array.length()) {
                val video = array.getJSONObject(i)
                // json [video] type
                val type = video.optString("type")
                // json [video] site
                val site = video.optString("site")

                // Matching uses substrings, so any type containing "Trailer" passes. A "Teaser",
                // or a site naming neither YouTube nor Vimeo, is dropped.
                if (type.contains("Trailer") && (site.contains("YouTube") || site.contains("Vimeo"))) {
                    // json [video] key
                    val key = video.optString("key")
                    // json [video] name
                    val name = video.optString("name")

                    results += TrailerAdapter.Trailer(key, site, name)
                }
            }

            results
        }
    } catch (e: Exception) {
        emptyList()
    }
}
