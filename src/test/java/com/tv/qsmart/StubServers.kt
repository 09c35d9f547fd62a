package com.tv.qsmart

import com.tv.qsmart.util.ApiEndpoint
import org.robolectric.RuntimeEnvironment
import stubs.StubServer
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/**
 * Starts the stand-in servers of stubs/ on a free loopback port, once per JVM, and points the app at
 * them through its setting `qsmart.stubs`.
 */
object StubServers {
    private var server: StubServer? = null

    fun start(): String {
        val s = server ?: StubServer.start(0).also { server = it }
        System.setProperty("qsmart.stubs", s.base())
        return s.base()
    }

    /**
     * For the start command: the stand-in servers, and the catalogue's playlists given to this
     * device on the edit-playlists page, as its owner would through the QR code.
     */
    fun startForRun() {
        val base = start()
        val app = RuntimeEnvironment.getApplication()
        val mac = ApiEndpoint.getBestMacAddress(app)
        assignPlaylists(base, mac, ApiEndpoint.generateAppKey(mac), listOf(1, 2, 3))
        println("stand-ins: $base (device $mac)")
    }

    fun assignPlaylists(base: String, mac: String, appKey: String, ids: List<Int>): Int {
        val url = "$base/edit-playlists?mac=${URLEncoder.encode(mac, "UTF-8")}&appkey=${URLEncoder.encode(appKey, "UTF-8")}"
        val conn = URL(url).openConnection() as HttpURLConnection
        conn.requestMethod = "POST"
        conn.doOutput = true
        conn.outputStream.use { it.write("""{"playlists":$ids}""".toByteArray()) }
        return conn.responseCode.also { conn.disconnect() }
    }
}
