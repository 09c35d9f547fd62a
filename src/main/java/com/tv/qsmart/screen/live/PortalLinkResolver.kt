package com.tv.qsmart.screen.live

import android.content.Context
import com.tv.qsmart.network.PortalClientFactory
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import org.json.JSONObject

/**
 * Turns a portal "cmd" ("ffmpeg http://...", "auto http://...") into a playable URL, and keeps the
 * links create_link handed out, keyed by the cmd they were made for (each play asks afresh, since
 * portal links carry short-lived tokens).
 */
object PortalLinkResolver {

    val linkCache: MutableMap<String, String> = java.util.concurrent.ConcurrentHashMap()

    private val HTTP = Regex("https?://\\S+")

    /** The first http(s) URL inside [cmd], JSON-escaped slashes undone; null when there is none. */
    fun extractHttpUrl(cmd: String): String? =
        HTTP.find(cmd.replace("\\/", "/"))?.value?.trim()

    /** A link already resolved for [link], else the URL inside it. */
    fun resolve(link: String): String? = linkCache[link] ?: extractHttpUrl(link)

    /** create_link of [type] ("itv", "vod", "series") on the portal script, with the session given. */
    suspend fun resolveCreateLink(
        context: Context,
        baseUrl: String,
        php: String,
        cmd: String,
        type: String,
        cookies: String?,
        token: String?,
    ): String? = withContext(Dispatchers.IO) {
        try {
            val url = "$baseUrl/$php?type=$type&action=create_link&cmd=${URLEncoder.encode(cmd, "UTF-8")}&JsHttpRequest=1-xml"
            val request = Request.Builder()
                .url(url)
                .header(
                    "User-Agent",
                    "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG200 stbapp ver: 4 rev: 2738 Mobile Safari/533.3"
                )
                .header("Cookie", cookies ?: PortalLiveRepository.getCookieHeader(context))
                .apply { if (!token.isNullOrEmpty()) header("Authorization", "Bearer $token") }
                .get()
                .build()
            val body = PortalClientFactory.getInstance(context).newCall(request).execute().use { it.body?.string() }
            if (body.isNullOrEmpty() || !body.contains("\"js\"")) return@withContext null
            val link = JSONObject(body).optJSONObject("js")?.optString("cmd")?.let { extractHttpUrl(it) }
            if (link != null) linkCache[cmd] = link
            link
        } catch (_: Exception) {
            null
        }
    }
}
