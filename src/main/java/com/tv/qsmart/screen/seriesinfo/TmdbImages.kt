/*
 * Fetches a show's image list and returns at most 15 backdrop entries plus one logo URL. Each URL
 * joins the Endpoints.local host string, the original-size path and the image's file path. Any
 * exception gives an empty list and a null logo.
 */
package com.tv.qsmart.screen.seriesinfo

import com.tv.qsmart.util.Endpoints
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject

internal suspend fun PortalSeriesInfo.tmdbImages(tmdbId: Int): Pair<List<MediaAdapter.Media2>, String?> = try {
    http.newCall(Request.Builder().apply { url("$tmdbBaseUrl/tv/$tmdbId/images") }.build()).execute().use { resp ->
        val json = JSONObject(resp.body?.string().orEmpty())
        val backdrops = json.optJSONArray("backdrops") ?: JSONArray()
        val logos = json.optJSONArray("logos") ?: JSONArray()
        val backdropList = buildList {
            for (i in 0 until minOf(backdrops.length(), 15)) {
                val b = backdrops.getJSONObject(i)
                // Titles count from 1, so index 0 becomes "Backdrop 1".
                add(MediaAdapter.Media2(
                    "Backdrop ${i + 1}",
                    "${Endpoints.local("https://image.tmdb.org")}/t/p/original${b.optString("file_path")}"
                ))
            }
        }
        var logoUrl: String? = null
        // The first logo tagged "en" wins and the loop stops there.
        for (i in 0 until logos.length()) {
            val l = logos.getJSONObject(i)
            if (l.optString("iso_639_1") == "en") {
                logoUrl = "${Endpoints.local("https://image.tmdb.org")}/t/p/original${l.optString("file_path")}"
                break
            }
        }
        // If no logo is tagged "en", the first logo is used. With no logos at all, the URL stays
        // null.
        if (logoUrl == null && logos.length() > 0) {
            logoUrl = "${Endpoints.local("https://image.tmdb.org")}/t/p/original${logos.getJSONObject(0).optString("file_path")}"
        }
        backdropList to logoUrl
    }
} catch (e: Exception) {
    emptyList<MediaAdapter.Media2>() to null
}
