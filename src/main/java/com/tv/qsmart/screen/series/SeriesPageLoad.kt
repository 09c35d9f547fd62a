/*
 * Loads one page of series for a category into a caller-owned list and sets the shared exhausted
 * flag when no further page should be requested. Each call also publishes the portal's total item
 * count to the repository's state. An access-denied body clears the token and fails the load.
 */
package com.tv.qsmart.screen.series

import com.tv.qsmart.model.SeriesStream
import com.tv.qsmart.network.PortalAuthState
import okhttp3.Headers.Companion.toHeaders
import okhttp3.Request
import kotlin.jvm.internal.Ref.BooleanRef
import org.json.JSONObject

class SeriesPageLoad(
    private val url: String,
    private val repository: PortalSeriesRepository,
    private val source: PortalSeriesRepository.SeriesPagingSource,
    private val categoryId: String,
    private val exhausted: BooleanRef,
    private val items: MutableList<SeriesStream>,
) {
    suspend fun load(): Unit {
        val httpRequest = Request.Builder().apply {
            url(url)
            headers(repository.buildHeaders(source.context).toHeaders())
            get()
        }.build()
        repository.portalClient.newCall(httpRequest).execute().use { response ->
            var raw = response.body?.string() ?: ""
            if (raw.contains("UDONTHAVEACCESS")) {
                // Forget the token so the next request authenticates again
                PortalAuthState.token = null
                // The exception is thrown before parsing, so the item list and the exhausted flag
                // stay unchanged.
                throw Exception("Stale portal session")
            }
            val root = JSONObject(raw)
            val js = root.optJSONObject("js")
            val arr = js?.optJSONArray("data")
            // A missing "js" object or total_items field sets the count to 0.
            repository.totalCountState.value = js?.optInt("total_items", 0) ?: 0
            // The flag is set when the data array is missing or empty, or below when a page is
            // short: with max_page_items 20, a page of 14 items ends the list, and without that
            // field the limit is 60.
            if (arr == null || arr.length() == 0) { exhausted.element = true }
            else {
                for (i in 0 until arr.length()) {
                    items.add(repository.parseSeriesStream(arr.getJSONObject(i), categoryId))
                }
                // A short page means there is nothing more to load
                if (arr.length() < (js?.optInt("max_page_items", 60) ?: 60)) exhausted.element = true
            }
        }
    }
}
