/*
 * Sends a portal request that adds a video to favourites or removes it, choosing set_fav or
 * del_fav from the add flag. The request carries set-top-box style headers and the portal cookie,
 * plus a bearer header when a token exists. The response is discarded and errors are swallowed.
 */
package com.tv.qsmart.screen.movieinfo

import okhttp3.Request

internal suspend fun togglePortalFavourite(
    info: PortalMovieInfo,
    videoId: String,
    add: Boolean
) {
    try {
        // Without a portal base URL, nothing is sent.
        val base = info.portalBaseUrl ?: return
        val php = info.portalPhp ?: "portal.php"
        val bearer = info.portalToken
        val action = if (add) "set_fav" else "del_fav"
        val url = "$base/$php?type=vod&action=$action&video_id=$videoId&JsHttpRequest=1-xml"
        val builder = Request.Builder().url(url)
        builder.header("User-Agent", "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG200 stbapp ver: 4 rev: 2738 Mobile Safari/533.3")
        builder.header("X-User-Agent", "Model: MAG254; Link: Ethernet")
        builder.header("Cookie", info.buildPortalCookie(info))
        // A null or empty token leaves out the Authorization header entirely.
        if (!bearer.isNullOrEmpty()) {
            builder.header("Authorization", "Bearer $bearer")
        }
        val client = info.httpClient.value
        builder.get()
        client.newCall(builder.build()).execute().close()
    } catch (_: Exception) {
    }
}
