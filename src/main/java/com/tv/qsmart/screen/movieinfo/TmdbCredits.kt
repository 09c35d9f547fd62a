/*
 * Fetches the credits for one movie id from baseUrl and maps at most the first 15 cast entries, in
 * the order received, to CastAdapter.Cast. A non-success status or any exception yields an empty
 * list.
 */
package com.tv.qsmart.screen.movieinfo

import okhttp3.Request
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

internal suspend fun MovieInfo.tmdbCredits(movieId: Int): List<CastAdapter.Cast> = withContext(Dispatchers.IO) {

    val url = "$baseUrl/movie/$movieId/credits"

    try {
        val requestBuilder = Request.Builder()
        requestBuilder.url(url)
        val request = requestBuilder.build()

        val response = httpClient.value.newCall(request).execute()

        val result: List<CastAdapter.Cast>

        if (!response.isSuccessful) {

            response.close()

            return@withContext emptyList() }
        else {

            val body = response.body?.string() ?: ""

            val json = JSONObject(body)

            // A missing cast array gives an empty list; coerceAtMost cuts 40 entries down to 15,
            // while 3 stays 3.
            val casts = json.optJSONArray("cast") ?: JSONArray()

            val placeList = mutableListOf<CastAdapter.Cast>()

            for (i in 0 until casts.length().coerceAtMost(15)) {
                // A non-object entry throws here and the whole list falls to the empty result;
                // missing fields become empty strings through optString.
                val obj = casts.getJSONObject(i)
                placeList.add(
                    CastAdapter.Cast(
                        name = obj.optString("name"),
                        profile = obj.optString("profile_path"),
                        character = obj.optString("character")
                    )
                )
            }

            result = placeList
        }

        response.close()

        return@withContext result
    } catch (e: Exception) {
        // Any failure yields the empty result below.
    }

    emptyList()
}
