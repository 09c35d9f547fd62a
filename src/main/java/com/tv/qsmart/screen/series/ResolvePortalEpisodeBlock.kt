/*
 * Turns a portal episode link into a playable URL with request headers, or null. It fetches
 * startUrl, takes js.cmd from the JSON reply and makes it absolute against baseUrl. Play-style
 * commands return at once with Referer and Origin added; others get one redirect probe through
 * resolveRedirectOnce, which decides between stream headers and portal headers.
 */
package com.tv.qsmart.screen.series

import android.content.Context
import com.tv.qsmart.model.PlayList
import com.tv.qsmart.network.PortalAuthState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Headers.Companion.toHeaders
import okhttp3.Request
import org.json.JSONObject

/** Resolve một episode portal (có thể có redirect /play/token). */
internal suspend fun PortalSeriesRepository.resolvePortalEpisode(
    startUrl: String,
    context: Context,
    playList: PlayList,
    baseUrl: String
): PortalSeriesRepository.PortalPlayback? = try {
    val resp = client.newCall(
        Request.Builder()
            .url(startUrl)
            .headers(buildHeaders(context).toHeaders())
            .get()
            .build()
    ).execute()

    resp.use { rApi ->
        val body = rApi.body?.string() ?: ""
        // An access-denied body clears the shared PortalAuthState token before returning null.
        if (body.contains("UDONTHAVEACCESS")) {
            PortalAuthState.token = null
            return@use null
        }
        // A body that isn't JSON throws here and ends in the catch, giving null.
        val json = JSONObject(body)
        val js = json.optJSONObject("js")

        var cmd = js?.optString("cmd")?.trim() ?: ""
        if (cmd.startsWith("ffmpeg ")) cmd = cmd.removePrefix("ffmpeg ").trim()
        if (cmd.isEmpty()) return@use null

        // Làm sạch URL tương đối trước khi resolve redirect
        val absCmd = when {
            cmd.startsWith("http") -> cmd
            cmd.startsWith("/") -> "$baseUrl$cmd"
            else -> "$baseUrl/$cmd"
        }

        if (absCmd.contains("/play/") ||
            absCmd.contains("movie.php") ||
            absCmd.contains("play_token")
        ) {
            PortalSeriesRepository.PortalPlayback(absCmd, buildHeaders(context).toMutableMap().apply {
                put("Referer", baseUrl)
                put("Origin", baseUrl)
                put("Accept-Encoding", "identity")
            })
        } else {
            // Chỉ resolve redirect một lần
            val (finalUrl, code) = withContext(Dispatchers.IO) {
                resolveRedirectOnce(absCmd, buildHeaders(context))
            }
            val isSame = finalUrl == absCmd
            // Stream headers are used when the URL changed, the probe answered 405, or the result
            // names /play/ or .php; an unchanged URL with code 405 still gets them.
            val needsStream = !isSame || code == 405 ||
                    finalUrl.contains("/play/") || finalUrl.contains(".php")

            PortalSeriesRepository.PortalPlayback(
                url = finalUrl,
                headers = if (needsStream)
                    linkedMapOf("User-Agent" to "Lavf/56.41.101", "Accept" to "*/*")
                else
                    buildHeaders(context)
            )
        }
    }
} catch (_: Exception) {
    null
}
