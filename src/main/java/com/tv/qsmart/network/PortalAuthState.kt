package com.tv.qsmart.network

/**
 * Runtime portal auth state.
 */
object PortalAuthState {
    /** Portal root URL. */
    var baseUrl: String? = null

    /** Current session token. */
    var token: String? = null

    /** Cookie header value. */
    var cookies: String = ""
}
