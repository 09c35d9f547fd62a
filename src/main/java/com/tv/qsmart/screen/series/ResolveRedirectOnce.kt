package com.tv.qsmart.screen.series

import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Request

/**
 * Resolve redirect một lần duy nhất.
 */
internal suspend fun PortalSeriesRepository.resolveRedirectOnce(
    url: String,
    headers: Map<String, String>
): Pair<String, Int> = try {
    // Client không tự theo redirect để đọc được header Location
    val noRedirectClient = client.newBuilder()
        .followRedirects(false)
        .build()

    val resp = noRedirectClient.newCall(
        Request.Builder().url(url).get().apply { headers.forEach { (k, v) -> header(k, v) } }.build()
    ).execute()

    // use sẽ đóng response khi rời block, trả connection về pool.
    resp.use {
        val location = it.header("Location")
        val code = it.code

        val finalUrl = if (location.isNullOrBlank() || code !in 300..399) {
            url
        } else if (location.startsWith("http")) {
            location
        } else {
            url.toHttpUrl().resolve(location)?.toString() ?: url
        }
        finalUrl to code
    }
} catch (_: Exception) {
    // Code 0 means the probe failed, and the caller gets the unchanged URL.
    url to 0
}
