/*
 * Sends one portal GET that adds or removes a series video from the favourites, discarding the
 * response and any error.
 */
package com.tv.qsmart.screen.seriesinfo

import okhttp3.Request

internal suspend fun PortalSeriesInfo.togglePortalFavourite(videoId: String, isFav: Boolean) {
    try {
        // Without a base URL nothing is sent; a missing script path falls back to portal.php.
        val baseUrl = portalBaseUrl ?: return
        val portalPath = portalPhp ?: "portal.php"
        val token = portalToken
        // isFav true gives action=set_fav, false gives del_fav.
        val action = if (isFav) "set_fav" else "del_fav"
        val getUrl = "$baseUrl/$portalPath?type=series&action=$action&video_id=$videoId&JsHttpRequest=1-xml"
        val request = Request.Builder().apply {
            url(getUrl)
            header("User-Agent", "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG200 stbapp ver: 4 rev: 2738 Mobile Safari/533.3")
            header("X-User-Agent", "Model: MAG254; Link: Ethernet")
            header("Cookie", buildCookieHeader(this@togglePortalFavourite, this@togglePortalFavourite))
            // The bearer header is added only for a non-null, non-empty token.
            if (!token.isNullOrEmpty()) header("Authorization", "Bearer $token")
            get()
        }.build()
        // The response is closed unread; failures are swallowed by the catch.
        http.newCall(request).execute().close()
    } catch (_: Exception) {}
}
