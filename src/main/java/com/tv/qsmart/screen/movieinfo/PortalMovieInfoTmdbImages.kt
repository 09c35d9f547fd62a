/*
 * Fetches a movie's image listing from the images endpoint under info.tmdbBaseUrl and turns it
 * into gallery entries plus an optional logo URL. The request runs synchronously on the shared
 * client held by the info object. Any failure gives an empty gallery with no logo.
 */
package com.tv.qsmart.screen.movieinfo

import com.tv.qsmart.util.Endpoints
import okhttp3.Request

import org.json.JSONArray
import org.json.JSONObject

internal suspend fun tmdbImages(
    info: PortalMovieInfo,
    movieId: Int
): Pair<List<MediaAdapter.Media2>, String?> {
    return try {
        val url = "${info.tmdbBaseUrl}/movie/$movieId/images"
        val response = info.httpClient.value.newCall(Request.Builder().url(url).build()).execute()
        response.use {
            val json = JSONObject(response.body?.string().orEmpty())
            // Missing arrays are treated as empty, so the loop and the logo check below simply
            // produce nothing.
            val backdrops = json.optJSONArray("backdrops") ?: JSONArray()
            val logos = json.optJSONArray("logos") ?: JSONArray()

            val galleryImages = mutableListOf<MediaAdapter.Media2>()
            // Caps the gallery at 15 backdrops; for example, 40 backdrops give entries labelled
            // Backdrop 1 through Backdrop 15.
            for (i in 0 until minOf(backdrops.length(), 15)) {
                val image = backdrops.getJSONObject(i)
                galleryImages.add(
                    MediaAdapter.Media2(
                        "Backdrop ${i + 1}",
                        "${Endpoints.local("https://image.tmdb.org")}/t/p/original${image.optString("file_path")}"
                    )
                )
            }

            // Only the first logo is used, and an empty array gives a null logo URL.
            val logoUrl = if (logos.length() > 0) {
                val logo = logos.getJSONObject(0)
                "${Endpoints.local("https://image.tmdb.org")}/t/p/original${logo.optString("file_path")}"
            } else {
                null
            }

            galleryImages to logoUrl
        }
    } catch (_: Exception) {
        // Network, parse and index errors all end here, with the same result as a movie that has
        // no images.
        emptyList<MediaAdapter.Media2>() to null
    }
}
