package com.tv.qsmart.screen.series

import com.tv.qsmart.network.PortalAuthState
import h9.t_2

class AuthenticatedTokenFetch(
    private val repository: PortalSeriesRepository,
    private val request: t_2,
    private val baseUrl: String,
) {
    suspend fun fetch(): Unit {
        repository.portalClient.a(request).f().use { response ->
            val text = response.o?.g() ?: ""
            // This replaces the stored cookies, unlike the cookie fetch, which appends.
            PortalAuthState.cookies = repository.run { response.c().joinCookies() }
            val tokenMatch =
                Regex("\"token\"\\s*:\\s*\"([^\"]+)\"").find(text)
            // If no "token" string is found, the token becomes null. The first match wins.
            PortalAuthState.token = tokenMatch?.groupValues?.get(1)
            PortalAuthState.baseUrl = baseUrl
        }
    }
}
