/*
 * Fetches a show's videos and keeps, in response order, each one whose type contains "Trailer" and
 * whose site contains YouTube or Vimeo. Each kept video becomes its key, site and name, and any
 * error gives an empty list.
 */
package com.tv.qsmart.screen.seriesinfo

import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject

internal suspend fun PortalSeriesInfo.tmdbTrailers(tmdbId: Int): List<TrailerAdapter.Trailer> = try {
    http.newCall(Request.Builder().apply { url("$tmdbBaseUrl/tv/$tmdbId/videos") }.build()).execute().use { resp ->
        val json = JSONObject(resp.body?.string().orEmpty())
        val arr = json.optJSONArray("results") ?: JSONArray()
        buildList {
            for (i in 0 until arr.length()) {
                val obj = arr.getJSONObject(i)
                val type = obj.optString("type")
                val site = obj.optString("site")
                // These are substring checks, so a "Teaser" is dropped, while any type containing
                // "Trailer" on a YouTube or Vimeo site is kept.
                if (type.contains("Trailer") && (site.contains("YouTube") || site.contains("Vimeo"))) {
                    add(TrailerAdapter.Trailer(obj.optString("key"), site, obj.optString("name")))
                }
            }
        }
    }
} catch (e: Exception) {
    emptyList()
}
