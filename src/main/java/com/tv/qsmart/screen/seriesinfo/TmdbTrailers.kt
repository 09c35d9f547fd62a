package com.tv.qsmart.screen.seriesinfo

import d9.L0
import h9.t_2
import org.json.JSONArray
import org.json.JSONObject

internal suspend fun PortalSeriesInfo.tmdbTrailers(tmdbId: Int): List<TrailerAdapter.Trailer> = try {
    http.value.a(t_2.a_2().apply { f("$tmdbBaseUrl/tv/$tmdbId/videos") }.a()).f().use { resp ->
        val json = JSONObject(resp.o?.g().orEmpty())
        val arr = json.optJSONArray("results") ?: JSONArray()
        buildList {
            // No cap here, unlike credits and backdrops.
            for (i in 0 until arr.length()) {
                val obj = arr.getJSONObject(i)
                val type = obj.optString("type")
                val site = obj.optString("site")
                // Kept only when type passes L0 against "Trailer" and site against "YouTube" or
                // "Vimeo"; the response order is kept.
                if (type.L0("Trailer") && (site.L0("YouTube") || site.L0("Vimeo"))) {
                    add(TrailerAdapter.Trailer(obj.optString("key"), site, obj.optString("name")))
                }
            }
        }
    }
} catch (e: Exception) {
    // Any failure gives an empty list.
    emptyList()
}
