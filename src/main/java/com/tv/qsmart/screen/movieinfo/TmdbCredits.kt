package com.tv.qsmart.screen.movieinfo

import h9.t_2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * Returns at most 15 cast members. Any failure or unsuccessful response gives an empty list.
 */
internal suspend fun MovieInfo.tmdbCredits(movieId: Int): List<CastAdapter.Cast> = withContext(Dispatchers.IO) {

    val url = "$baseUrl/movie/$movieId/credits"

    try {
        val requestBuilder = t_2.a_2()
        requestBuilder.f(url)
        val request = requestBuilder.a()

        val response = httpClient.value.a(request).f()

        val result: List<CastAdapter.Cast>

        if (!response.d()) {

            response.close()

            return@withContext emptyList() }
        else {

            val body = response.o?.g() ?: ""

            val json = JSONObject(body)

            val casts = json.optJSONArray("cast") ?: JSONArray()

            val placeList = mutableListOf<CastAdapter.Cast>()

            // At most 15 entries are kept, so 40 cast entries yield the first 15 in order.
            for (i in 0 until casts.length().coerceAtMost(15)) {
                val obj = casts.getJSONObject(i)
                placeList.add(
                    CastAdapter.Cast(
                        name = obj.optString("name"),
                        profilePath = obj.optString("profile_path"),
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
