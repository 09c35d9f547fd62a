package com.tv.qsmart.screen.playlist

import java.net.HttpURLConnection
import java.net.URL

/**
 * Calls the edit-playlists page once for this device (mac + app key), off the main thread. A 2xx
 * answer marks the key as requested so later device-info replies do not call it again.
 */
class PortalFetchTask(private val fragment: PlayListFragment, private val url: String) : Runnable {
    override fun run() {
        try {
            val connection = URL(url).openConnection() as HttpURLConnection
            connection.connectTimeout = 10_000
            connection.readTimeout = 10_000
            try {
                val code = connection.responseCode
                if (code in 200..299) {
                    connection.inputStream.use { it.readBytes() }
                    fragment.view?.post { fragment.appKeyRequested = true }
                }
            } finally {
                connection.disconnect()
            }
        } catch (e: Exception) {
        }
    }
}
