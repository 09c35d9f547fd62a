/*
 * Fetches a movie's image list on the IO dispatcher and turns it into gallery entries plus an
 * optional English logo URL. tmdbImages builds the request from info.baseUrl, runs a blocking
 * OkHttp call, then maps backdrops and logos from the JSON body. tmdbLogo first resolves an id
 * through resolveTmdbId and keeps only the logo half of the pair.
 */
package com.tv.qsmart.screen.movieinfo

import com.tv.qsmart.util.Endpoints
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject

suspend fun tmdbImages(
    info: MovieInfo, movieId: Int
): Pair<List<MediaAdapter.Media2>, String?> = withContext(Dispatchers.IO) {
    val imagesUrl = "${info.baseUrl}/movie/$movieId/images"
    try {
        val call = info.httpClient.value.newCall(Request.Builder().apply { url(imagesUrl) }.build())
        val r = call.execute()
        // A non-success status gives the same empty result as a thrown exception, so callers
        // cannot tell the two apart.
        if (!r.isSuccessful) {
            r.close()
            return@withContext Pair(emptyList(), null)
        }
        val json = JSONObject(r.body?.string().orEmpty())
        val backdrops = json.optJSONArray("backdrops") ?: JSONArray()
        val logos = json.optJSONArray("logos") ?: JSONArray()

        val items = mutableListOf<MediaAdapter.Media2>()
        // At most 15 backdrops are kept; with 40 in the response, the entries run from "Backdrop
        // 1" to "Backdrop 15".
        for (i in 0 until minOf(backdrops.length(), 15)) {
            val path = backdrops.getJSONObject(i).optString("file_path")
            items.add(MediaAdapter.Media2("Backdrop ${i + 1}", "${Endpoints.local("https://image.tmdb.org")}/t/p/w780$path"))
        }

        var logoUrl: String? = null
        for (i in 0 until logos.length()) {
            val l = logos.getJSONObject(i)
            // The first logo tagged "en" wins and the loop stops there; if none is tagged, logoUrl
            // stays null.
            if (l.optString("iso_639_1") == "en") {
                logoUrl = "${Endpoints.local("https://image.tmdb.org")}/t/p/original${l.optString("file_path")}"
                break
            }
        }
        r.close()
        Pair(items, logoUrl)
    } catch (e: Exception) {
        Pair(emptyList(), null)
    }
}

/**
 * The English title logo of the movie found by name and year, or null when the search or the
 * image list gives none.
 */
internal suspend fun MovieInfo.tmdbLogo(title: String, year: String?): String? =
    resolveTmdbId(title, year)?.let { tmdbImages(this, it).second }
