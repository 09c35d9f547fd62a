/*
 * Builds an OkHttp client with a custom trust manager and hostname verifier, then sends an
 * asynchronous request to the update endpoint with the device MAC as a query parameter. The reply
 * is handled by UpdateCheckCallback, which is bound to the activity.
 */
package com.tv.qsmart.screen.main

import com.tv.qsmart.util.Endpoints
import app.data.cache.AllowAllHostnameVerifier
import app.data.cache.TrustAllManager
import app.data.cache.UpdateCheckCallback
import okhttp3.OkHttpClient
import okhttp3.Request
import java.security.SecureRandom
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager
import javax.net.ssl.X509TrustManager

internal class InitializeAppCallback(private val activity: MainActivity) : (String) -> Unit {
    override fun invoke(mac: String) {
        val httpClient = try {
            val trustManagers = arrayOf<TrustManager>(TrustAllManager())
            val sslContext = SSLContext.getInstance("SSL")
            sslContext.init(null, trustManagers, SecureRandom())
            val sslSocketFactory = sslContext.socketFactory
            val builder = OkHttpClient.Builder()
            // The trust manager array built above is passed here too, so the socket factory and
            // the builder use the same manager; a failed cast is caught below like any other setup
            // error.
            builder.sslSocketFactory(sslSocketFactory, trustManagers[0] as X509TrustManager)
            builder.hostnameVerifier(AllowAllHostnameVerifier())
            builder.build()
        } catch (e: Exception) {
            // Any setup failure is thrown out of invoke as an unchecked exception, and no request
            // is sent.
            throw RuntimeException(e)
        }
        // For example, mac "AA:BB" yields the endpoint value followed by "?mac=AA:BB".
        val url = Endpoints.APP_UPDATE.value + "?mac=" + mac
        httpClient.newCall(Request.Builder().url(url).build()).enqueue(UpdateCheckCallback(activity))
    }
}
