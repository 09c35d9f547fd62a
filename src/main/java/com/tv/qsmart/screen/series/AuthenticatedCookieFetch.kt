/*
 * Runs one portal request and adds the cookies built from its response headers onto the shared
 * portal cookie string.
 */
package com.tv.qsmart.screen.series

import com.tv.qsmart.network.PortalAuthState
import okhttp3.Request

class AuthenticatedCookieFetch(
    private val repository: PortalSeriesRepository,
    private val request: Request,
) {
    suspend fun fetch(): Unit {
        repository.portalClient.newCall(request).execute().use { response ->
            val newCookies = repository.run { response.headers.joinCookies() }
            // A blank result adds nothing, so no bare separator is appended.
            if (newCookies.isNotBlank()) PortalAuthState.cookies += "; $newCookies"
        }
    }
}
