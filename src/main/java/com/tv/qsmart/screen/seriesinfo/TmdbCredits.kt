package com.tv.qsmart.screen.seriesinfo

import h9.t_2
import org.json.JSONArray
import org.json.JSONObject

internal suspend fun PortalSeriesInfo.tmdbCredits(tmdbId: Int): List<CastAdapter.Cast> = try {
    http.value.a(t_2.a_2().apply { f("$tmdbBaseUrl/tv/$tmdbId/credits") }.a())
        .f().use { resp ->
            val json = JSONObject(resp.o?.g().orEmpty())
            val arr = json.optJSONArray("cast") ?: JSONArray()
            buildList {
                // At most the first 15 cast entries; shorter lists are taken whole.
                for (i in 0 until minOf(arr.length(), 15)) {
                    val obj = arr.getJSONObject(i)
                    // Missing fields become empty strings rather than null.
                    add(CastAdapter.Cast(obj.optString("name"), obj.optString("profile_path"), obj.optString("character")))
                }
            }
        }
} catch (e: Exception) {
    // Any failure gives an empty list, the same as no cast.
    emptyList()
}
