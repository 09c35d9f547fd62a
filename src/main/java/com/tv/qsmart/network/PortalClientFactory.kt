/*
 * Lazily builds one process-wide OkHttpClient for portal traffic and hands it out through
 * getInstance. A volatile field and a lock make concurrent first calls build it only once. The
 * client runs PortalPathInterceptor, then PortalUrlLoggerInterceptor, as application interceptors,
 * and adds a network-level logging interceptor. PortalPathInterceptor reads currentPortalPath on
 * every request, so setting it retargets later requests on the existing client without rebuilding
 * it.
 */
package com.tv.qsmart.network

import android.content.Context
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import java.util.concurrent.TimeUnit
import okhttp3.logging.HttpLoggingInterceptor

object PortalClientFactory {
    private const val TAG = "PortalClientFactory"
    private const val HDR_TAG = "PORTAL_HEADERS"

    @Volatile private var instance: OkHttpClient? = null

    /** Defaults to the classic portal path. */
    @Volatile var currentPortalPath: String = "portal.php"

    private fun buildClient(): OkHttpClient {
        val builder = OkHttpClient.Builder()
        // A short connect timeout makes an unreachable host fail within 5 s, while slow responses
        // may take up to 120 s to read.
        builder.connectTimeout(5, TimeUnit.SECONDS)
        builder.readTimeout(120, TimeUnit.SECONDS)
        builder.retryOnConnectionFailure(true)
        builder.followRedirects(true)
        builder.followSslRedirects(true)
        // Path rewriting runs first, so the URL interceptor after it and the network layer see the
        // rewritten URL.
        builder.interceptors().add(PortalPathInterceptor())
        builder.interceptors().add(PortalUrlLoggerInterceptor())
        // Log output is discarded.
        builder.networkInterceptors().add(HttpLoggingInterceptor { }.apply { level = HttpLoggingInterceptor.Level.NONE })
        return builder.build()
    }

    fun getInstance(context: Context): OkHttpClient {
        // Double-checked: the unlocked read skips locking once a client exists, and the second
        // check inside the lock stops two racing threads from each building one.
        return instance ?: synchronized(this) {
            instance ?: buildClient().also { instance = it }
        }
    }

    /**
     * Rewrites `.../portal.php` → `.../<currentPortalPath>` on every request
     * once a non-default portal path is set. No-op otherwise.
     */
    class PortalPathInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            var req = chain.request()
            val url = req.url
            // Read once, so a request uses one consistent value even if another thread changes the
            // field meanwhile.
            val target = currentPortalPath
            // Example: with target "api.php", the path /stalker/portal.php becomes segments
            // [stalker, portal.php], then [stalker, api.php], and is rebuilt as
            // "/stalker/api.php".
            if (target == "portal.php" || !url.encodedPath.endsWith("/portal.php")) {
                return chain.proceed(req)
            }
            val segs = url.pathSegments.toMutableList()
            if (segs.isNotEmpty()) {
                segs[segs.lastIndex] = target
            }
            var path = ""
            for (seg in segs) {
                path = "$path/$seg"
            }
            val urlBuilder = url.newBuilder()
            // The join always adds a leading slash, and OkHttp's encodedPath rejects a path
            // without one.
            require(path.startsWith("/")) { "unexpected encodedPath: $path" }
            urlBuilder.encodedPath(path)
            val newUrl = urlBuilder.build()
            // newBuilder carries over method, headers and body; only the URL changes.
            req = req.newBuilder().url(newUrl).build()
            return chain.proceed(req)
        }
    }

    /**
     * Passes every request on unchanged.
     */
    class PortalUrlLoggerInterceptor : Interceptor {

        override fun intercept(chain: Interceptor.Chain): Response {
            val req = chain.request()
            return chain.proceed(req)
        }

    }

    /**
     * Passes every request on unchanged; the request body is not read.
     */
    class PortalHeadersLoggerInterceptor : Interceptor {

        override fun intercept(chain: Interceptor.Chain): Response {
            val req = chain.request()
            val url = req.url.toString()
            val isPhp = url.contains(".php", ignoreCase = true)
            val isStalker = url.contains("stalker", ignoreCase = true)

            return chain.proceed(req)
        }

        /**
         * Keeps the first word and hides most of the token: "Bearer abcdef1234567890" becomes
         * "Bearer abcdef…7890". Tokens of 12 characters or fewer become "Bearer ***", and a value
         * without a space becomes "***".
         */
        private fun maskAuth(v: String): String {
            val parts = v.split(" ")
            if (parts.size < 2) return "***"
            val token = parts[1]
            if (token.length <= 12) return "${parts[0]} ***"
            return "${parts[0]} ${token.take(6)}…${token.takeLast(4)}"
        }

        /**
         * Keeps cookies whose names match the set case-insensitively and counts the rest. Example:
         * "sn=1; foo=2; mac=3" gives "sn=1; mac=3 ; …(+1 more)".
         */
        private fun prettyCookie(cookie: String): String {
            val interesting = setOf("sn", "mac", "timezone", "stb_lang", "PHPSESSID", "phpsessid", "php_sessid")
            val items = cookie.split(";").map { it.trim() }
                .filter { it.contains("=") }
                .filter { item -> interesting.any { key -> item.substringBefore("=").trim().equals(key, true) } }

            // Trimming never changes whether a piece contains '=', so total - shown is exactly the
            // number of cookies filtered out.
            val total = cookie.split(";").count { it.contains("=") }
            val shown = items.size

            val extra = if (total - shown > 0) " ; …(+${total - shown} more)" else ""
            return items.joinToString("; ") + extra
        }
    }
}
