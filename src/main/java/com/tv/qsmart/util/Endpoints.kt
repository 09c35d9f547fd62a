package com.tv.qsmart.util

import android.util.Base64
import java.net.URI

object Endpoints {

    /** The setting that points the app's servers at this machine's stand-ins (README); unset, the code's own URLs stay. */
    val stubs: String? get() = System.getProperty("qsmart.stubs")

    fun local(url: String): String = stubs?.let { url.replaceFirst(Regex("^https?://[^/]+"), it) } ?: url

    /** Placeholder for the missing XOR key: the real one is not in the tree, so this decodes nothing. */
    private val XOR_KEY = ByteArray(8)

    /**
     * Each value is decoded on first access and then cached. Kotlin's default lazy is
     * synchronized.
     */
    val editPlaylistsUrl: Lazy<String> = lazy { stubs?.let { "$it/edit-playlists" } ?: decode("MmpDHDEzVAIrbVoNMH1WXTZ/TgkwJxVILjFSCCt9JF02f04AK3oPXg==") }
    val EDIT_PLAYLISTS: String by editPlaylistsUrl
    val apiHost: Lazy<String> = lazy { stubs?.let { URI(it).host } ?: decode("ai8HWXI8SwMiZ00=") }
    val API_HOST: String by apiHost
    val apiFallbackHost: Lazy<String> = lazy { stubs?.let { URI(it).host } ?: decode("K21aDTYkEl0uaBkcMGY=") }
    val API_FALLBACK_HOST: String by apiFallbackHost
    val API_BASE by lazy { stubs?.let { "$it/" } ?: decode("MmpDHDEzVAJqLwdZcjxLAyJnTQ==") }
    val APP_UPDATE: Lazy<String> = lazy { stubs?.let { "$it/v1/app-update" } ?: decode("MmpDHDEzVAJqLwdZcjxLAyJnTUMjeRICO25HQTd5H0wuew==") }

    /** The Retrofit base of the app's backend (API_BASE); it must end in "/". */
    val apiBase: String get() = API_BASE
    val baseUrl: String get() = API_BASE

    // Base64-decodes the value and XORs it with an 8-byte repeating key
    private fun decode(encoded: String): String {
        val bytes = Base64.decode(encoded, Base64.NO_WRAP)
        val out = ByteArray(bytes.size)
        for (i in bytes.indices) {
            // XOR is its own inverse, so the same key bytes turn plaintext back into the stored
            // form.
            out[i] = (bytes[i].toInt() xor XOR_KEY[i % 8].toInt()).toByte()
        }
        return String(out, Charsets.UTF_8)
    }
}
