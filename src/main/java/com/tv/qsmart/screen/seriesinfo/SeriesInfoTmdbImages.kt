/*
 * Loads a series' image listing and builds up to fifteen backdrop entries plus one logo URL. Each
 * URL joins the host returned by Endpoints.local, the /t/p/original path and the item's file_path.
 * The logo is the first English one, or else the first logo of any language, or null when there
 * are no logos. An exception returns an empty list with a null logo.
 */
package com.tv.qsmart.screen.seriesinfo

import com.tv.qsmart.util.Endpoints
import okhttp3.Request
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONObject

internal suspend fun SeriesInfo.tmdbImages(tmdbId: Int): Pair<List<MediaAdapter.Media2>, String?> {
    val request = try {
        Request.Builder().url("$tmdbBaseUrl/tv/$tmdbId/images").build()
    } catch (e: Exception) {
        return Pair(emptyList(), null)
    }

    val response = try {
        http.newCall(request).execute()
    } catch (e: Exception) {
        return Pair(emptyList(), null)
    }

    return try {
        response.use { r: Response ->
            val body = r.body?.string().orEmpty()
            val root = JSONObject(body)

            // json images [backdrops]
            val backdropsJson = root.optJSONArray("backdrops") ?: JSONArray()
            // json images [logos]
            val logosJson = root.optJSONArray("logos") ?: JSONArray()

            // image [backdrop]
            val backdrops = mutableListOf<MediaAdapter.Media2>()
            for (i in 0 until minOf(backdropsJson.length(), 15)) {
                val item = backdropsJson.getJSONObject(i)
                // image url
                val imageUrl = "${Endpoints.local("https://image.tmdb.org")}/t/p/original${item.optString("file_path")}"
                // Labels are one-based, so index 0 becomes "Backdrop 1".
                backdrops += MediaAdapter.Media2("Backdrop ${i + 1}", imageUrl)
            }

            // image [logo]
            var englishLogo: String? = null
            for (i in 0 until logosJson.length()) {
                val item = logosJson.getJSONObject(i)
                // The loop stops at the first match, so later English logos are ignored.
                if (item.optString("iso_639_1") == "en") {
                    // image logo url
                    englishLogo = "${Endpoints.local("https://image.tmdb.org")}/t/p/original${item.optString("file_path")}"
                    break
                }
            }

            // image logo url
            englishLogo = englishLogo ?: logosJson.let {
                if (it.length() > 0) "${Endpoints.local("https://image.tmdb.org")}/t/p/original${it.getJSONObject(0).optString("file_path")}" else null
            }

            Pair(backdrops, englishLogo)
        }
    } catch (e: Exception) {
        Pair(emptyList(), null)
    }
}
