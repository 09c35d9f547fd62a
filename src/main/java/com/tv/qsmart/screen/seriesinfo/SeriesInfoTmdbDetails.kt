/*
 * Reads a series' episode count, comma-joined genre names and average vote from its details path,
 * returning all three as null when any step throws.
 */
package com.tv.qsmart.screen.seriesinfo

import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject

internal suspend fun SeriesInfo.tmdbDetails(tmdbId: Int): Triple<Int?, String?, Double?> {
    val request = try {
        Request.Builder().url("$tmdbBaseUrl/tv/$tmdbId").build()
    } catch (e: Exception) {
        return Triple(null, null, null)
    }

    val response = try {
        http.newCall(request).execute()
    } catch (e: Exception) {
        return Triple(null, null, null)
    }

    return try {
        response.use { r: Response ->
            val body = r.body?.string().orEmpty()
            // root json object
            val root = JSONObject(body)

            // json [number_of_episodes]
            val episodes = root.optInt("number_of_episodes", 0)

            // json [genres name]
            val genres = root.optJSONArray("genres")
            // Genres are joined with a comma and a space, so Drama then Crime gives "Drama,
            // Crime". A missing array gives an empty range, so the !! is not reached.
            val genreList = (0 until (genres?.length() ?: 0)).joinToString(", ") {
                genres!!.getJSONObject(it).optString("name")
            }

            // json [vote_average]
            val rating = root.optDouble("vote_average", 0.0)
            // Zero episodes and an empty genre string become null, while the rating keeps its 0.0
            // default.
            Triple(episodes.takeIf { it > 0 }, genreList.takeIf { it.isNotEmpty() }, rating)
        }
    } catch (e: Exception) {
        Triple(null, null, null)
    }
}
