/*
 * Loads TMDB movie details with release dates appended, on the IO dispatcher, and reduces them to
 * a triple of US certification, comma-joined genre names and runtime in minutes.
 */
package com.tv.qsmart.screen.movieinfo

import okhttp3.Request
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

suspend fun PortalMovieInfo.tmdbDetails(tmdbId: Int): Triple<String?, String?, Int?> = withContext(Dispatchers.IO) {
    try {
        val builder = Request.Builder()
        builder.url("$tmdbBaseUrl/movie/$tmdbId?append_to_response=release_dates")
        val req = builder.build()
        httpClient.value.newCall(req).execute().use { resp ->
            val body = resp.body?.string() ?: ""
            val obj = JSONObject(body)
            // Genres.
            val genresArray = obj.optJSONArray("genres")
            // With no genres array the range is empty, so the result is an empty string, not null,
            // and the !! never runs.
            val genre = (0 until (genresArray?.length() ?: 0)).joinToString(", ") { i ->
                genresArray!!.getJSONObject(i).optString("name")
            }
            // US rating, taken from the first US entry only.
            val rating = obj.optJSONObject("release_dates")?.optJSONArray("results")?.let { arr ->
                (0 until arr.length()).firstOrNull { i ->
                    arr.getJSONObject(i).optString("iso_3166_1") == "US"
                }?.let { i ->
                    arr.getJSONObject(i).optJSONArray("release_dates")?.optJSONObject(0)?.optString("certification")
                }
            }
            // A runtime that is absent or 0 becomes null, while 112 stays 112; rating is null when
            // there is no US entry.
            Triple(rating, genre, obj.optInt("runtime", 0).takeIf { it > 0 })
        }
    } catch (e: Exception) {
        // Any failure makes all three values null.
        Triple(null, null, null)
    }
}
