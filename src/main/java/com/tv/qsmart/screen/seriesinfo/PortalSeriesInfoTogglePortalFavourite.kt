package com.tv.qsmart.screen.seriesinfo

import h9.t_2

/**
 * No base URL means nothing is sent, and any failure below is swallowed too.
 */
internal suspend fun PortalSeriesInfo.togglePortalFavourite(videoId: String, isFav: Boolean) {
    try {
        val baseUrl = portalBaseUrl ?: return
        val portalPath = portalPhp ?: "portal.php"
        val token = portalToken
        val action = if (isFav) "set_fav" else "del_fav"
        val getUrl = "$baseUrl/$portalPath?type=series&action=$action&video_id=$videoId&JsHttpRequest=1-xml"
        val request = t_2.a_2().apply {
            f(getUrl)
            c("User-Agent", "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG200 stbapp ver: 4 rev: 2738 Mobile Safari/533.3")
            c("X-User-Agent", "Model: MAG254; Link: Ethernet")
            c("Cookie", PortalSeriesInfo.buildCookieHeader(this@togglePortalFavourite, this@togglePortalFavourite))
            if (!token.isNullOrEmpty()) c("Authorization", "Bearer $token")
            b()
        }.a()
        // The response is closed unread, since only the request's side effect matters.
        http.value.a(request).f().close()
    } catch (_: Exception) {}
}
