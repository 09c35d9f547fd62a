/*
 * Downloads the portal's series categories and, when any are found, stores them in the in-memory
 * category cache and replaces the playlist's database rows. The "js" field may be an array of
 * category objects or an object whose "data" array holds them, and both shapes go through the same
 * per-item parser, which drops entries without a usable id.
 */
package com.tv.qsmart.screen.series

import android.content.Context
import cache.CacheRegistry
import com.tv.qsmart.model.PlayList
import com.tv.qsmart.model.SeriesCategory
import okhttp3.Headers.Companion.toHeaders
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject

class SeriesCategoriesFetch(
    private val url: String,
    private val repository: PortalSeriesRepository,
    private val context: Context,
    private val playList: PlayList,
    private val sourceId: String,
    private val playlistId: String,
) {
    suspend fun fetch(): List<SeriesCategory> {
        val result = ArrayList<SeriesCategory>()
        val httpRequest = Request.Builder().apply {
            url(url)
            headers(repository.buildHeaders(context).toHeaders())
            get()
        }.build()
        repository.portalClient.newCall(httpRequest).execute().use { response ->
            val s = response.body?.string()?.trim() ?: ""
            // A body without a "js" key gives an empty list, but a body that has it and is not
            // valid JSON throws from the JSONObject constructor.
            if (s.contains("\"js\"")) {
                val root = JSONObject(s)
                val jsonElement = root.opt("js")
                if (jsonElement is JSONArray) {
                    for (i in 0 until jsonElement.length()) {
                        addCategory(result, jsonElement.getJSONObject(i), playlistId)
                    }
                } else if (jsonElement is JSONObject) {
                    val data = jsonElement.optJSONArray("data")
                    if (data != null) {
                        for (i in 0 until data.length()) {
                            // Non-object entries are skipped here, whereas the array branch above
                            // throws on them.
                            data.optJSONObject(i)?.let { addCategory(result, it, playlistId) }
                        }
                    }
                }
            }
        }
        // An empty result leaves the cache and database untouched, so an empty or unparsable
        // response never erases categories stored earlier.
        if (result.isNotEmpty()) {
            CacheRegistry.seriesCategories.put(playlistId, result)
            try {
                // Deleting first keeps the table from holding old and new rows for the same
                // playlist.
                repository.tvDao?.deleteSeriesCategoriesByPlaylist(playlistId)
                repository.tvDao?.insertSeriesCategories(result)
            } catch (e: Exception) {
                // Saving to the database is best-effort; the fetched list is still returned
            }
        }
        return result
    }

    private fun addCategory(
        list: MutableList<SeriesCategory>,
        obj: JSONObject,
        playlistId: String,
    ): Unit {
        // Fallback keys apply only when the earlier key is absent:
        // {"category_id":"12","name":"Drama"} gives id 12 and name Drama.
        val cid = obj.optString("id", obj.optString("category_id", ""))
        val name = obj.optString("title", obj.optString("name", obj.optString("category_name", "")))
        if (cid != "*" && cid.isNotEmpty()) {
            list.add(SeriesCategory(category_id = cid, category_name = name, playlistUrl = playlistId))
        }
    }
}
