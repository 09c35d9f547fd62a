/*
 * Fetches the credits for a show id and maps at most the first 15 cast entries to name, profile
 * path and character, in response order.
 */
package com.tv.qsmart.screen.seriesinfo

import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject

internal suspend fun PortalSeriesInfo.tmdbCredits(tmdbId: Int): List<CastAdapter.Cast> = try {
    http.newCall(Request.Builder().apply { url("$tmdbBaseUrl/tv/$tmdbId/credits") }.build()).execute().use { resp ->
            val json = JSONObject(resp.body?.string().orEmpty())
            // A missing cast array gives an empty list, and so does any network or parse error.
            val arr = json.optJSONArray("cast") ?: JSONArray()
            buildList {
                for (i in 0 until minOf(arr.length(), 15)) {
                    val obj = arr.getJSONObject(i)
                    add(CastAdapter.Cast(obj.optString("name"), obj.optString("profile_path"), obj.optString("character")))
                }
            }
        }
} catch (e: Exception) {
    emptyList()
}
