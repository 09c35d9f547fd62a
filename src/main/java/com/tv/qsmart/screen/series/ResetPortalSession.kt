/*
 * Clears the shared portal token and cookies so the next request starts a new session.
 */
package com.tv.qsmart.screen.series

import com.tv.qsmart.network.PortalAuthState

object ResetPortalSession : (String) -> Unit {
    override fun invoke(resource: String): Unit {
        PortalAuthState.token = null
        PortalAuthState.cookies = ""
    }
}
