/*
 * Sends one request to a connectivity-check URL through the activity's shared HTTP client, on the
 * default dispatcher.
 */
package com.tv.qsmart.activity

import com.tv.qsmart.util.Endpoints
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

suspend fun startTunnelPingStep(activity: ConnectionActivity): Boolean {
    return withContext(Dispatchers.Default) {
        // The ping result is ignored; the step always succeeds
        try {
            // Reading the lazy value creates the client on first use.
            val client: OkHttpClient = activity.httpClientLazy.value
            val request = Request.Builder()
                .url(Endpoints.local("https://www.google.com/generate_204"))
                .build()
            // The response is closed at once to release the connection. Its status and body are
            // never read.
            client.newCall(request).execute().close()
        } catch (_: Exception) {
        }
        true
    }
}
