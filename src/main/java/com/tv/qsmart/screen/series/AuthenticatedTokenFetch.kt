/*
 * Runs one portal request and stores a new session from it: cookies from the response headers, the
 * token from the body, and the base URL.
 */
package com.tv.qsmart.screen.series

import com.tv.qsmart.network.PortalAuthState
import okhttp3.Request

class AuthenticatedTokenFetch(
    private val repository: PortalSeriesRepository,
    private val request: Request,
    private val baseUrl: String,
) {
    suspend fun fetch(): Unit {
        repository.portalClient.newCall(request).execute().use { response ->
            val text = response.body?.string() ?: ""
            // Replaces any earlier cookies, whereas the cookie fetch appends to them.
            PortalAuthState.cookies = repository.run { response.headers.joinCookies() }
            val tokenMatch =
                Regex("\"token\"\\s*:\\s*\"([^\"]+)\"").find(text)
            // The first "token":"value" match wins; with no match the token becomes null.
            PortalAuthState.token = tokenMatch?.groupValues?.get(1)
            PortalAuthState.baseUrl = baseUrl
        }
    }
}
