package com.tv.qsmart.screen.live

import android.content.Context
import android.util.Base64
import cache.CacheRegistry
import com.tv.qsmart.db.dao.TvDao
import com.tv.qsmart.model.EpgData
import com.tv.qsmart.model.LiveCategory
import com.tv.qsmart.model.LiveStream
import com.tv.qsmart.model.PlayList
import com.tv.qsmart.network.PortalAuthState
import com.tv.qsmart.network.PortalClientFactory
import com.tv.qsmart.network.PortalPhpDetector
import com.tv.qsmart.util.ApiEndpoint
import java.net.URLEncoder
import java.util.TimeZone
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject

/**
 * Live TV of a Stalker/MAG portal: handshake, profile, account, genres, channels, links and EPG.
 * The session (token, cookies) is the shared [PortalAuthState]; lists are kept in [CacheRegistry]
 * and, for categories and channels, in the database.
 */
class PortalLiveRepository(context: Context, private val tvDao: TvDao?) {

    val portalClient: OkHttpClient = PortalClientFactory.getInstance(context)

    /** Handshakes once per portal root; a token already held for the same root is reused. */
    suspend fun ensureHandshake(context: Context, playList: PlayList): Boolean = withContext(Dispatchers.IO) {
        val root = PortalPhpDetector.getPortalRootBase(playList.url)
        if (PortalAuthState.token != null && PortalAuthState.baseUrl == root) return@withContext true
        handshake(context, playList, root)
    }

    /** The portal script under the root ("portal.php" or "c/load.php"); null until a handshake found it. */
    fun getPortalPhp(playList: PlayList): String? =
        phpByRoot[PortalPhpDetector.getPortalRootBase(playList.url)]

    suspend fun fetchProfile(context: Context, playList: PlayList): JSONObject? = withContext(Dispatchers.IO) {
        call(context, playList, "type=stb&action=get_profile")?.optJSONObject("js")
    }

    /**
     * The account's expiry text (expire_date, else end_date, else a phone field longer than 5
     * characters), or null when the portal gives none.
     */
    suspend fun getAccountPhone(context: Context, playList: PlayList): String? = withContext(Dispatchers.IO) {
        val js = call(context, playList, "type=account_info&action=get_main_info")?.optJSONObject("js")
            ?: return@withContext null
        listOf("expire_date", "end_date").map { js.optString(it) }
            .firstOrNull { it.isNotEmpty() && it != "null" }
            ?: js.optString("phone").takeIf { it.length > 5 }
    }

    /** Genres as live categories; [searchMode] or a cold cache asks the portal, else the cache or the database. */
    suspend fun getCategories(context: Context, playList: PlayList, searchMode: Boolean): List<LiveCategory> =
        withContext(Dispatchers.IO) {
            val key = playList.url
            if (!searchMode) {
                CacheRegistry.liveCategories[key]?.takeIf { it.isNotEmpty() }?.let { return@withContext it }
                tvDao?.getCategoriesByPlaylist(key)?.takeIf { it.isNotEmpty() }?.let {
                    CacheRegistry.liveCategories[key] = it
                    return@withContext it
                }
            }
            val arr = call(context, playList, "type=itv&action=get_genres")?.optJSONArray("js")
                ?: return@withContext CacheRegistry.liveCategories[key].orEmpty()
            val list = ArrayList<LiveCategory>()
            for (i in 0 until arr.length()) {
                val g = arr.optJSONObject(i) ?: continue
                val id = g.optString("id")
                // "*" is the portal's own "all channels" genre.
                if (id.isEmpty() || id == "*") continue
                list.add(LiveCategory(id, g.optString("title"), key))
            }
            CacheRegistry.liveCategories[key] = list
            tvDao?.let { dao ->
                dao.deleteCategoriesByPlaylist(key)
                dao.insertCategories(list)
            }
            list
        }

    /** Every channel; [prefetchEpg] or a cold cache asks the portal, else the cache or the database. */
    suspend fun getAllChannels(context: Context, playList: PlayList, prefetchEpg: Boolean): List<LiveStream> =
        withContext(Dispatchers.IO) {
            val key = playList.url
            if (!prefetchEpg) {
                CacheRegistry.liveStreams[key]?.takeIf { it.isNotEmpty() }?.let { return@withContext it }
                tvDao?.getStreamsByPlaylist(key)?.takeIf { it.isNotEmpty() }?.let {
                    CacheRegistry.liveStreams[key] = it
                    return@withContext it
                }
            }
            val js = call(context, playList, "type=itv&action=get_all_channels")?.optJSONObject("js")
                ?: return@withContext CacheRegistry.liveStreams[key].orEmpty()
            val list = toStreams(js.optJSONArray("data"), key)
            CacheRegistry.liveStreams[key] = list
            tvDao?.clearAndInsertStreams(key, list)
            list
        }

    /** The channels of one genre, page after page until the portal's total is reached. */
    suspend fun getStreamsByCategory(context: Context, playList: PlayList, categoryId: String): List<LiveStream> =
        withContext(Dispatchers.IO) {
            val key = playList.url
            CacheRegistry.liveStreams[key]?.filter { it.category_id == categoryId }
                ?.takeIf { it.isNotEmpty() }?.let { return@withContext it }
            val list = ArrayList<LiveStream>()
            var page = 1
            while (true) {
                val js = call(
                    context, playList,
                    "type=itv&action=get_ordered_list&genre=${enc(categoryId)}&p=$page"
                )?.optJSONObject("js") ?: break
                val data = toStreams(js.optJSONArray("data"), key)
                if (data.isEmpty()) break
                list.addAll(data)
                val total = js.optInt("total_items", list.size)
                if (list.size >= total) break
                page++
            }
            list
        }

    /** create_link for a channel's cmd: the playable URL, without the "ffmpeg "/"auto " prefix. */
    suspend fun fetchStreamUrl(context: Context, playList: PlayList, cmd: String): String? =
        withContext(Dispatchers.IO) {
            val js = call(context, playList, "type=itv&action=create_link&cmd=${enc(cmd)}")?.optJSONObject("js")
            val link = js?.optString("cmd")?.let { PortalLinkResolver.extractHttpUrl(it) }
            if (link != null) PortalLinkResolver.linkCache[cmd] = link
            link
        }

    /** The next programmes of a channel (blocking: callers run it off the main thread). */
    fun getShortEpg(context: Context, playList: PlayList, channelId: String): List<EpgData> {
        val arr = callBlocking(context, playList, "type=itv&action=get_short_epg&ch_id=${enc(channelId)}&size=10")
            ?.optJSONArray("js") ?: return emptyList()
        // Its readers decode titles and descriptions from Base64, as the Xtream tables send them.
        return toEpg(arr, channelId).map {
            it.copy(title = Base64.encodeToString(it.title.toByteArray(), Base64.NO_WRAP),
                description = Base64.encodeToString(it.description.toByteArray(), Base64.NO_WRAP))
        }
    }

    /** The programmes of a channel on one day ("yyyy-MM-dd"), all pages. */
    suspend fun getEpgForDate(context: Context, playList: PlayList, channelId: String, date: String?): List<EpgData> =
        withContext(Dispatchers.IO) {
            val list = ArrayList<EpgData>()
            var page = 1
            while (true) {
                val js = call(
                    context, playList,
                    "type=epg&action=get_simple_data_table&ch_id=${enc(channelId)}&date=${enc(date.orEmpty())}&p=$page"
                )?.optJSONObject("js") ?: break
                val data = toEpg(js.optJSONArray("data") ?: break, channelId)
                if (data.isEmpty()) break
                // Its readers decode titles and descriptions from Base64, as the Xtream tables send them.
                list.addAll(data.map {
                    it.copy(title = Base64.encodeToString(it.title.toByteArray(), Base64.NO_WRAP),
                        description = Base64.encodeToString(it.description.toByteArray(), Base64.NO_WRAP))
                })
                if (list.size >= js.optInt("total_items", list.size)) break
                page++
            }
            list
        }

    private suspend fun call(context: Context, playList: PlayList, query: String): JSONObject? =
        withContext(Dispatchers.IO) { callBlocking(context, playList, query) }

    /** One portal call; a refused token ("UDONTHAVEACCESS") handshakes again and retries once. */
    private fun callBlocking(context: Context, playList: PlayList, query: String): JSONObject? {
        val root = PortalPhpDetector.getPortalRootBase(playList.url)
        if (PortalAuthState.token == null || PortalAuthState.baseUrl != root) {
            if (!handshake(context, playList, root)) return null
        }
        for (attempt in 0..1) {
            val php = phpByRoot[root] ?: return null
            val body = get(context, "$root/$php?$query&JsHttpRequest=1-xml") ?: return null
            if (body.contains("UDONTHAVEACCESS")) {
                PortalAuthState.token = null
                if (attempt == 0 && handshake(context, playList, root)) continue
                return null
            }
            return try { JSONObject(body) } catch (_: Exception) { null }
        }
        return null
    }

    /** Tries each known script under the root; the first one that hands out a token is kept. */
    private fun handshake(context: Context, playList: PlayList, root: String): Boolean {
        macByRoot[root] = macFor(context, playList)
        lastMac = macByRoot[root]
        val scripts = listOfNotNull(phpByRoot[root]) + SCRIPTS
        for (php in scripts.distinct()) {
            PortalAuthState.token = null
            val body = get(context, "$root/$php?type=stb&action=handshake&token=&JsHttpRequest=1-xml") ?: continue
            val token = try {
                JSONObject(body).optJSONObject("js")?.optString("token")
            } catch (_: Exception) { null }
            if (!token.isNullOrEmpty()) {
                phpByRoot[root] = php
                PortalAuthState.token = token
                PortalAuthState.baseUrl = root
                return true
            }
        }
        return false
    }

    private fun get(context: Context, url: String): String? = try {
        val request = Request.Builder()
            .url(url)
            .header("User-Agent", USER_AGENT)
            .header("Cookie", getCookieHeader(context))
            .apply { PortalAuthState.token?.let { header("Authorization", "Bearer $it") } }
            .get()
            .build()
        portalClient.newCall(request).execute().use { resp ->
            val setCookies = resp.headers("Set-Cookie").map { it.substringBefore(";") }
            if (setCookies.isNotEmpty()) PortalAuthState.cookies = setCookies.joinToString("; ")
            if (resp.isSuccessful) resp.body?.string() else null
        }
    } catch (_: Exception) {
        null
    }

    private fun toStreams(arr: JSONArray?, playlistUrl: String): List<LiveStream> {
        if (arr == null) return emptyList()
        val list = ArrayList<LiveStream>(arr.length())
        for (i in 0 until arr.length()) {
            val c = arr.optJSONObject(i) ?: continue
            list.add(
                LiveStream(
                    num = c.optString("number"),
                    name = c.optString("name"),
                    stream_id = c.optString("id"),
                    stream_icon = c.optString("logo"),
                    // get_short_epg and the EPG table take the portal's channel id as ch_id.
                    epg_channel_id = c.optString("id"),
                    added = c.optString("added"),
                    direct_source = "",
                    cmd = c.optString("cmd"),
                    category_id = c.optString("tv_genre_id"),
                    tv_archive = c.optInt("archive", 0),
                    playlistUrl = playlistUrl,
                )
            )
        }
        return list
    }

    private fun toEpg(arr: JSONArray, channelId: String): List<EpgData> {
        val now = System.currentTimeMillis() / 1000
        val list = ArrayList<EpgData>(arr.length())
        for (i in 0 until arr.length()) {
            val e = arr.optJSONObject(i) ?: continue
            val start = e.optString("start_timestamp")
            val stop = e.optString("stop_timestamp")
            val playing = (start.toLongOrNull() ?: 0L) <= now && now < (stop.toLongOrNull() ?: 0L)
            list.add(
                EpgData(
                    id = e.optString("id"),
                    epg_id = e.optString("ch_id", channelId),
                    channel_id = e.optString("ch_id", channelId),
                    start = e.optString("time"),
                    end = e.optString("time_to"),
                    lang = "",
                    title = e.optString("name"),
                    description = e.optString("descr"),
                    start_timestamp = start,
                    stop_timestamp = stop,
                    stop = e.optString("time_to"),
                    now_playing = if (playing) 1 else 0,
                    has_archive = e.optInt("mark_archive", 0),
                )
            )
        }
        return list
    }

    private fun enc(value: String): String = URLEncoder.encode(value, "UTF-8")

    companion object {
        private const val USER_AGENT =
            "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG200 stbapp ver: 4 rev: 2738 Mobile Safari/533.3"
        private val SCRIPTS = listOf("portal.php", "c/load.php")
        private val phpByRoot = ConcurrentHashMap<String, String>()
        private val macByRoot = ConcurrentHashMap<String, String>()
        @Volatile private var lastMac: String? = null

        /** A playlist whose user name is a MAC logs in with it; otherwise the device's MAC. */
        private fun macFor(context: Context, playList: PlayList): String =
            playList.userName.takeIf { MAC.matches(it) }?.uppercase()
                ?: ApiEndpoint.getBestMacAddress(context)

        private val MAC = Regex("^([0-9A-Fa-f]{2}:){5}[0-9A-Fa-f]{2}$")

        /** The portal cookie: the session's cookies from the server, plus the MAC, language and zone. */
        fun getCookieHeader(context: Context): String {
            val mac = lastMac ?: ApiEndpoint.getBestMacAddress(context)
            val base = "mac=${URLEncoder.encode(mac, "UTF-8")}; stb_lang=en; timezone=${TimeZone.getDefault().id}"
            val extra = PortalAuthState.cookies.split(";").map { it.trim() }
                .filter { it.contains("=") && !it.startsWith("mac=") && !it.startsWith("stb_lang=") && !it.startsWith("timezone=") }
            return (listOf(base) + extra).joinToString("; ")
        }
    }
}
