package com.tv.qsmart.network

import android.content.Context
import h9.p
import h9.s
import h9.t_2
import h9.x_2
import java.util.Collections
import java.util.concurrent.TimeUnit
import okhttp3.logging.HttpLoggingInterceptor

object PortalClientFactory {
    private const val TAG = "PortalClientFactory"
    private const val HDR_TAG = "PORTAL_HEADERS"

    /**
     * One client per process; portal path changes still apply because interceptors read them per
     * request.
     */
    @Volatile private var instance: s? = null

    /** Defaults to the classic portal path. */
    @Volatile var currentPortalPath: String = "portal.php"

    /**
     * Path rewriting is added to builder.c before the pass-through interceptor, in that order.
     */
    private fun buildClient(): s {
        val builder = s.a_2()
        builder.a(5, TimeUnit.SECONDS)
        builder.b(120, TimeUnit.SECONDS)
        builder.f = true
        builder.h = true
        builder.i = true
        builder.c.add(PortalPathInterceptor())
        builder.c.add(PortalUrlLoggerInterceptor())
        // Log output is discarded.
        builder.d.add(HttpLoggingInterceptor { }.apply { level = HttpLoggingInterceptor.Level.NONE })
        return s(builder)
    }

    fun getInstance(context: Context): s {
        // The unlocked check skips synchronization once built; the locked recheck stops two racing
        // threads building two clients.
        return instance ?: synchronized(this) {
            instance ?: buildClient().also { instance = it }
        }
    }

    /**
     * Rewrites `.../portal.php` → `.../<currentPortalPath>` on every request
     * once a non-default portal path is set. No-op otherwise.
     */
    class PortalPathInterceptor : p {
        override fun intercept(chain: p.a_2): x_2 {
            var req = chain.b()
            val url = req.b
            // Read once, so a concurrent change cannot mix two paths within a single request.
            val target = currentPortalPath
            // Requests pass untouched unless a non-default path is set and the URL ends in
            // /portal.php.
            if (target == "portal.php" || !url.b().endsWith("/portal.php")) {
                return chain.a(req)
            }
            // Only the last segment is replaced: segments ["c", "portal.php"] with target
            // "load.php" give "/c/load.php".
            val segs = url.g.toMutableList()
            if (segs.isNotEmpty()) {
                segs[segs.lastIndex] = target
            }
            var path = ""
            for (seg in segs) {
                path = "$path/$seg"
            }
            val urlBuilder = url.f()
            // With no segments, path stays empty and this throws IllegalArgumentException.
            require(path.startsWith("/")) { "unexpected encodedPath: $path" }
            urlBuilder.e(0, path.length, path)
            val newUrl = urlBuilder.a()
            // Tags are copied; an empty set becomes emptyMap(), otherwise an unmodifiable copy in
            // original order.
            val tags = req.f.toMutableMap()
            req = t_2(
                newUrl,
                req.c,
                req.d.d().c(),
                req.e_3,
                if (tags.isEmpty()) emptyMap() else Collections.unmodifiableMap(LinkedHashMap(tags))
            )
            return chain.a(req)
        }
    }

    /**
     * Passes every request on unchanged.
     */
    class PortalUrlLoggerInterceptor : p {

        override fun intercept(chain: p.a_2): x_2 {
            val req = chain.b()
            return chain.a(req)
        }

    }

    /**
     * Passes every request on unchanged; the request body is not read.
     */
    class PortalHeadersLoggerInterceptor : p {

        override fun intercept(chain: p.a_2): x_2 {
            val req = chain.b()
            val url = req.b.j
            val isPhp = url.contains(".php", ignoreCase = true)
            val isStalker = url.contains("stalker", ignoreCase = true)

            return chain.a(req)
        }

        /**
         * "Bearer abcdefghijklmnop" becomes "Bearer abcdef…mnop"; a token of 12 or fewer chars
         * becomes "Bearer ***", and a value without a space becomes "***".
         */
        private fun maskAuth(v: String): String {
            val parts = v.split(" ")
            if (parts.size < 2) return "***"
            val token = parts[1]
            if (token.length <= 12) return "${parts[0]} ***"
            return "${parts[0]} ${token.take(6)}…${token.takeLast(4)}"
        }

        private fun prettyCookie(cookie: String): String {
            // Matching ignores case, so any spelling of these keys is kept.
            val interesting = setOf("sn", "mac", "timezone", "stb_lang", "PHPSESSID", "phpsessid", "php_sessid")
            val items = cookie.split(";").map { it.trim() }
                .filter { it.contains("=") }
                .filter { item -> interesting.any { key -> item.substringBefore("=").trim().equals(key, true) } }

            // Counts every "="-bearing item, so "sn=1; a=2; mac=x" gives "sn=1; mac=x ; …(+1
            // more)".
            val total = cookie.split(";").count { it.contains("=") }
            val shown = items.size

            val extra = if (total - shown > 0) " ; …(+${total - shown} more)" else ""
            // An empty cookie has no items and yields "".
            return items.joinToString("; ") + extra
        }
    }
}
