/*
 * Fetches TMDB credits for a movie id on the IO dispatcher and maps the leading cast entries to
 * CastAdapter.Cast values of name, profile path and character.
 */
package com.tv.qsmart.screen.movieinfo

import okhttp3.Request
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

suspend fun PortalMovieInfo.tmdbCredits(tmdbId: Int): List<CastAdapter.Cast> = withContext(Dispatchers.IO) {
    try {
        val builder = Request.Builder()
        builder.url("$tmdbBaseUrl/movie/$tmdbId/credits")
        val req = builder.build()
        httpClient.value.newCall(req).execute().use { resp ->
            val body = resp.body?.string() ?: ""
            val obj = JSONObject(body)
            // A missing cast array becomes an empty one, so the list is empty; with 40 entries
            // only the first 15 are kept.
            val arr = obj.optJSONArray("cast") ?: JSONArray()
            (0 until minOf(arr.length(), 15)).map { i ->
                val o = arr.getJSONObject(i)
                CastAdapter.Cast(o.optString("name"), o.optString("profile_path"), o.optString("character"))
            }
        }
    } catch (e: Exception) {
        // Any network or parse error gives an empty list.
        emptyList()
    }
}
