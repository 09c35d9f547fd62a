/*
 * Sends a GET to the given URL with the repository's portal headers and returns the raw response
 * body as text, leaving all parsing to the caller.
 */
package com.tv.qsmart.screen.series

import android.content.Context
import com.tv.qsmart.model.PlayList
import okhttp3.Headers.Companion.toHeaders
import okhttp3.Request

class SeasonEpisodesFetch(
    private val url: String,
    private val repository: PortalSeriesRepository,
    private val context: Context,
    private val playList: PlayList,
    private val sessionId: String,
) {
    suspend fun fetch(): String {
        val httpRequest = Request.Builder().apply {
            url(url)
            headers(repository.buildHeaders(context).toHeaders())
            get()
        }.build()
        // A missing body yields an empty string rather than null.
        repository.portalClient.newCall(httpRequest).execute().use { response ->
            return response.body?.string() ?: ""
        }
    }
}
