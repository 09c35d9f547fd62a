/*
 * Fetches a series' cast from the credits path under tmdbBaseUrl with the shared http client and
 * maps up to fifteen entries into cast rows of name, profile path and character. Building the
 * request, executing it, and reading or parsing the body are each wrapped separately, and an
 * exception at any of these steps yields an empty list instead of propagating.
 */
package com.tv.qsmart.screen.seriesinfo

import okhttp3.Request
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONObject

internal suspend fun SeriesInfo.tmdbCredits(tmdbId: Int): List<CastAdapter.Cast> {
    val request = try {
        Request.Builder()
            .url("$tmdbBaseUrl/tv/$tmdbId/credits")
            .build()
    } catch (e: Exception) {
        return emptyList()
    }

    val response = try {
        http.newCall(request).execute()
    } catch (e: Exception) {
        return emptyList()
    }

    return try {
        response.use { r: Response ->
            val body = r.body?.string().orEmpty()
            // json [cast]
            val root = JSONObject(body)
            val array = root.optJSONArray("cast") ?: JSONArray()
            val results = mutableListOf<CastAdapter.Cast>()

            // This loop caps the result at 15 entries: an array of 40 gives 15 rows, and an array
            // of 3 gives 3 rows.
            for (i in 0 until minOf(array.length(), 15)) {
                val cast = array.getJSONObject(i)
                // json [cast] name
                val name = cast.optString("name")
                // json [cast] profile_path
                val profile = cast.optString("profile_path")
                // json [cast] character
                val role = cast.optString("character")

                results += CastAdapter.Cast(name, profile, role)
            }

            results
        }
    } catch (e: Exception) {
        emptyList()
    }
}
