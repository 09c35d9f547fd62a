package com.tv.qsmart.util

import android.util.Base64

object Endpoints {

    /**
     * Each value is decoded on first access and then cached. Kotlin's default lazy is
     * synchronized.
     */
    val EDIT_PLAYLISTS: String by lazy { decode("MmpDHDEzVAIrbVoNMH1WXTZ/TgkwJxVILjFSCCt9JF02f04AK3oPXg==") }
    val API_HOST: String by lazy { decode("ai8HWXI8SwMiZ00=") }
    val API_FALLBACK_HOST: String by lazy { decode("K21aDTYkEl0uaBkcMGY=") }
    val API_BASE by lazy { decode("MmpDHDEzVAJqLwdZcjxLAyJnTQ==") }
    val APP_UPDATE by lazy { decode("MmpDHDEzVAJqLwdZcjxLAyJnTUMjeRICO25HQTd5H0wuew==") }

    // Base64-decodes the value and XORs it with an 8-byte repeating key
    private fun decode(encoded: String): String {
        val bytes = Base64.decode(encoded, Base64.NO_WRAP)
        val out = ByteArray(bytes.size)
        for (i in bytes.indices) {
            // XOR is its own inverse, so the same key bytes turn plaintext back into the stored
            // form.
            out[i] = (bytes[i].toInt() xor a0.a_2.i0_3[i % 8].toInt()).toByte()
        }
        return String(out, d9.a_2.c)
    }
}
