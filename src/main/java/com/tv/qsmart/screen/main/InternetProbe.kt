/*
 * Checks connectivity with one request and counts only HTTP 204 as online. Redirects are not
 * followed, so an endpoint that redirects reads as offline. Any exception, including a two-second
 * connect or read timeout, gives false.
 */
package com.tv.qsmart.screen.main

import com.tv.qsmart.util.Endpoints
import java.net.HttpURLConnection
import java.net.URL

/**
 * Returns true if the connectivity check endpoint answers with HTTP 204.
 */
internal suspend fun probeInternet(): Boolean = try {
    val conn = URL(Endpoints.local("https://clients3.google.com/generate_204"))
        .openConnection() as HttpURLConnection
    conn.instanceFollowRedirects = false
    conn.connectTimeout = 2000
    conn.readTimeout = 2000
    conn.useCaches = false
    try {
        conn.responseCode == 204
    } finally {
        conn.disconnect()
    }
} catch (e: Exception) {
    false
}
