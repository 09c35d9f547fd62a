/*
 * Fetches one movie from baseUrl with its release dates appended and returns certification, genres
 * and vote average as a Triple in that order, which the caller reads by position. A non-success
 * status or any exception gives three nulls.
 */
package com.tv.qsmart.screen.movieinfo

import okhttp3.Request
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

internal suspend fun MovieInfo.tmdbDetails(
    movieId: Int
): Triple<String?, String?, Double?> = withContext(Dispatchers.IO) {

    val url = "$baseUrl/movie/$movieId?append_to_response=release_dates"

    try {
        val requestBuilder = Request.Builder()
        requestBuilder.url(url)
        val request = requestBuilder.build()

        val response = httpClient.value.newCall(request).execute()

        val result: Triple<String?, String?, Double?>

        if (!response.isSuccessful) {

            response.close()

            return@withContext Triple(null, null, null)
        } else {
            val body = response.body?.string() ?: ""

            val json = JSONObject(body)

            val genresArray = json.optJSONArray("genres")

            val names = mutableListOf<String>()

            if (genresArray != null) {
                for (i in 0 until genresArray.length()) {
                    names.add(genresArray.getJSONObject(i).optString("name"))
                }
            }

            // Genre names are joined with commas, as in "Action, Drama"; no genres gives null
            // rather than an empty string.
            val genres = if (names.isNotEmpty()) names.joinToString(", ") else null

            var certification: String? = null

            val releaseDatesObj = json.optJSONObject("release_dates")

            val results = releaseDatesObj?.optJSONArray("results")

            if (results != null) {
                for (i in 0 until results.length()) {
                    val item = results.getJSONObject(i)

                    // Only the first entry whose country is US is read, and the loop stops there
                    // even when that entry has no dates; other countries never supply a
                    // certification.
                    if (item.optString("iso_3166_1") == "US") {
                        val datesArray = item.optJSONArray("release_dates")

                        if (datesArray != null && datesArray.length() > 0) {
                            // The certification of the first US release date is used, and it may
                            // be an empty string, which the caller shows as NR.
                            certification = datesArray.getJSONObject(0).optString("certification")
                        }
                        break
                    }
                }
            }

            val vote = json.optDouble("vote_average", 0.0)

            // A vote_average that is missing or not above 0 becomes null.
            result = Triple(certification, genres, if (vote > 0) vote else null)
        }

        response.close()

        return@withContext result
    } catch (e: Exception) {
        // Any failure yields the empty result below.
    }

    Triple(null, null, null)
}
