package com.tv.qsmart.network

import android.content.Context
import okhttp3.Request

/**
 * Finds which script a Stalker portal answers on ("portal.php" or "c/load.php", relative to the
 * portal root) and remembers it per root.
 */
object PortalPhpDetector {
    private const val PREFS = "portal_php"
    private val candidates = listOf("portal.php", "c/load.php")
    private val scriptSuffixes = listOf("/portal.php", "/server/load.php", "/load.php", "/c")

    /** The portal root: the url without a trailing "/", "/c", "/c/", "/portal.php" or "/server/load.php". */
    fun getPortalRootBase(url: String): String {
        var root = url.trim().trimEnd('/')
        // "http://host/c/portal.php" loses both ends: "http://host".
        while (true) {
            val suffix = scriptSuffixes.firstOrNull { root.endsWith(it, ignoreCase = true) } ?: break
            root = root.dropLast(suffix.length).trimEnd('/')
        }
        return root
    }

    fun getCachedPhp(context: Context, url: String): String? =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(getPortalRootBase(url), null)

    /**
     * Tries each script with a handshake; the first that answers with "js" is cached and returned.
     * onStatus hears each script tried. Blocks, so it runs off the main thread.
     */
    fun detect(context: Context, url: String, onStatus: (String) -> Unit): String? {
        val root = getPortalRootBase(url)
        val client = PortalClientFactory.getInstance(context)
        for (php in candidates) {
            onStatus(php)
            try {
                val req = Request.Builder()
                    .url("$root/$php?type=stb&action=handshake&JsHttpRequest=1-xml")
                    .header("User-Agent", PortalClient.USER_AGENT)
                    .header("Cookie", PortalAuthState.cookies)
                    .build()
                val found = client.newCall(req).execute().use { response ->
                    response.isSuccessful && (response.body?.string() ?: "").contains("\"js\"")
                }
                if (found) {
                    context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(root, php).apply()
                    return php
                }
            } catch (e: Exception) {
                // The next script is tried.
            }
        }
        return null
    }
}
