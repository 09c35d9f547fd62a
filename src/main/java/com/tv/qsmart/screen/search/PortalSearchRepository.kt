package com.tv.qsmart.screen.search

import android.content.Context
import com.tv.qsmart.db.dao.TvDao
import com.tv.qsmart.model.EpgData
import com.tv.qsmart.model.LiveStream
import com.tv.qsmart.model.MovieStream
import com.tv.qsmart.model.PlayList
import com.tv.qsmart.model.SeriesStream
import com.tv.qsmart.network.PortalAuthState
import com.tv.qsmart.network.PortalClientFactory
import com.tv.qsmart.network.PortalPhpDetector
import com.tv.qsmart.screen.live.PortalLiveRepository
import com.tv.qsmart.screen.series.PortalSeriesRepository
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import org.json.JSONObject

/**
 * Search over a Stalker/MAG portal. The session (handshake, token, cookies) is the one the live
 * repository keeps; series and VOD lists are asked page by page with the portal's search field.
 */
class PortalSearchRepository(private val tvDao: TvDao) {

    suspend fun ensureAuthenticated(context: Context, playList: PlayList): Boolean =
        PortalLiveRepository(context, tvDao).ensureHandshake(context, playList)

    /** Channels whose name contains the query (case-insensitive); an empty query gives them all. */
    suspend fun searchLives(context: Context, playList: PlayList, query: String): List<LiveStream> {
        val all = PortalLiveRepository(context, tvDao).getAllChannels(context, playList, false)
        return if (query.isEmpty()) all else all.filter { it.name.contains(query, true) }
    }

    suspend fun searchSeries(query: String, page: Int, playList: PlayList, context: Context): List<SeriesStream> {
        val data = orderedList(context, playList, "series", query, page)?.optJSONArray("data") ?: return emptyList()
        val parser = PortalSeriesRepository(tvDao)
        return (0 until data.length()).mapNotNull { data.optJSONObject(it) }
            .map { parser.parseSeriesStream(it, it.optString("category_id")) }
    }

    suspend fun searchMovies(query: String, page: Int, playList: PlayList, context: Context): List<MovieStream> {
        val data = orderedList(context, playList, "vod", query, page)?.optJSONArray("data") ?: return emptyList()
        return (0 until data.length()).mapNotNull { data.optJSONObject(it) }.map { o ->
            fun text(key: String): String? = o.optString(key).takeIf { it.isNotEmpty() && it != "null" }
            MovieStream(
                stream_id = text("id")?.substringBefore(":")?.toIntOrNull() ?: 0,
                playlistId = playList.id,
                name = text("name") ?: "",
                stream_type = "movie",
                stream_icon = text("screenshot_uri"),
                rating_5based = text("rating_imdb")?.toFloatOrNull()?.let { (it / 2).toString() },
                category_id = text("category_id"),
                added = text("added"),
                tmdb_id = text("tmdb_id")
            ).apply {
                portalCmd = text("cmd")
                portalYear = text("year")
                portalGenres = text("genres_str")
                portalRuntime = text("time")?.toIntOrNull()
                portalDescription = text("description")
                is_favorite = o.optInt("fav", 0) == 1
            }
        }
    }

    suspend fun getShortEpg(context: Context, playList: PlayList, channelId: String): List<EpgData> =
        withContext(Dispatchers.IO) { PortalLiveRepository(context, tvDao).getShortEpg(context, playList, channelId) }

    /** The portal's item count for "itv", "series" or "vod"; 0 when it cannot be read. */
    suspend fun getPortalTotal(context: Context, playList: PlayList, type: String): Int =
        orderedList(context, playList, type, "", 1)?.optInt("total_items", 0) ?: 0

    private suspend fun orderedList(context: Context, playList: PlayList, type: String, query: String, page: Int): JSONObject? =
        withContext(Dispatchers.IO) {
            val live = PortalLiveRepository(context, tvDao)
            if (!live.ensureHandshake(context, playList)) return@withContext null
            val php = live.getPortalPhp(playList) ?: return@withContext null
            val root = PortalPhpDetector.getPortalRootBase(playList.url)
            val search = if (query.isEmpty()) "" else "&search=" + URLEncoder.encode(query, "UTF-8")
            // Every genre / category ("*"): the search runs over the whole list of the type.
            val all = if (type == "itv") "&genre=*" else "&category=*"
            val request = Request.Builder()
                .url("$root/$php?type=$type&action=get_ordered_list$all$search&p=$page&JsHttpRequest=1-xml")
                .header("User-Agent", USER_AGENT)
                .header("Cookie", PortalLiveRepository.getCookieHeader(context))
                .apply { PortalAuthState.token?.let { header("Authorization", "Bearer $it") } }
                .build()
            try {
                PortalClientFactory.getInstance(context).newCall(request).execute().use { resp ->
                    val body = if (resp.isSuccessful) resp.body?.string() else null
                    body?.let { JSONObject(it).optJSONObject("js") }
                        // A page past the portal's total repeats the last one: nothing more to read.
                        ?.takeIf { (page - 1) * it.optInt("max_page_items") < it.optInt("total_items", Int.MAX_VALUE) }
                }
            } catch (e: Exception) {
                null
            }
        }

    companion object {
        private const val USER_AGENT =
            "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG200 stbapp ver: 4 rev: 2738 Mobile Safari/533.3"
    }
}
