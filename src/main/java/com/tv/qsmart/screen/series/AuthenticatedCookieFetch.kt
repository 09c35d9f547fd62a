package com.tv.qsmart.screen.series

import com.tv.qsmart.network.PortalAuthState
import h9.t_2

class AuthenticatedCookieFetch(
    private val repository: PortalSeriesRepository,
    private val request: t_2,
) {
    suspend fun fetch(): Unit {
        repository.portalClient.a(request).f().use { response ->
            val newCookies = repository.run { response.c().joinCookies() }
            // Appends after a "; " separator so earlier cookies are kept. A blank result leaves
            // them unchanged.
            if (newCookies.isNotBlank()) PortalAuthState.cookies += "; $newCookies"
        }
    }
}
