/*
 * Queries a portal for a playlist's account details, then stores and broadcasts the result. A
 * handshake request, identified by a cookie built from the device MAC, returns a token. Only when
 * a token is read does a second request send it as a bearer header and fetch expiry and connection
 * counts. Status starts as a failure text and becomes "Active" only when that second response
 * parses. Both calls use execute() and block the calling thread. The playlist is then saved
 * through the view model and posted as a Success state, even after a failure.
 */
package com.tv.qsmart.screen.playlist

import com.tv.qsmart.model.PlayList
import com.tv.qsmart.model.PlayerInfo
import com.tv.qsmart.model.ServerInfo
import com.tv.qsmart.model.Userinfo
import com.tv.qsmart.network.PortalClientFactory
import com.tv.qsmart.network.ResponseState
import java.net.URLEncoder
import okhttp3.Request
import org.json.JSONObject

internal fun PlayListFragment.loadPortalInfo(url: String, t: PlayList) {
    // These are the failure defaults. Status keeps this text unless a later step overwrites it.
    var status = "Connection Failed"
    var activeCons = "0"
    var maxConnections = "0"
    var expiry = "..."

    try {
        val cookieStr = "mac=${URLEncoder.encode(macAddress, "UTF-8")}; stb_lang=en; timezone=Europe/Kiev;"
        val client = PortalClientFactory.getInstance(requireContext())

        // 1. HANDSHAKE (Get Token)
        val handshakeUrl = "$url/portal.php?type=stb&action=handshake&JsHttpRequest=1-xml"
        val handshakeReq = Request.Builder().apply {
            url(handshakeUrl)
            header("User-Agent", "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG200 stbapp ver: 4 rev: 2738 Mobile Safari/533.3")
            header("Cookie", cookieStr)
            get()
        }.build()
        
        // Stays null on an HTTP error, an empty body, a missing js object or an exception, and
        // then step 2 is skipped. A js object without a token yields an empty string rather than
        // null, so step 2 still runs.
        var token: String? = null
        try {
            client.newCall(handshakeReq).execute().use { response ->
                val content = response.body?.string() ?: ""
                if (!response.isSuccessful) {
                    status = "HTTP ${response.code}"
                } else if (content.isNotEmpty()) {
                    val json = JSONObject(content)
                    if (json.has("js")) {
                        token = json.getJSONObject("js").optString("token")
                    }
                }
            }
        } catch(e: Exception) {
             // Network errors and unparseable JSON both end here.
             status = "Error"
        }

        // 2. AUTHENTICATE & FETCH INFO
        if (token != null) {
            val infoUrl = "$url/portal.php?type=account_info&action=get_main_info&JsHttpRequest=1-xml"
            val infoReq = Request.Builder().apply {
                url(infoUrl)
                header("Authorization", "Bearer $token")
                header("User-Agent", "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG200 stbapp ver: 4 rev: 2738 Mobile Safari/533.3")
                header("Cookie", cookieStr)
                get()
            }.build()

            client.newCall(infoReq).execute().use { response ->
                val content = response.body?.string() ?: ""
                if (response.isSuccessful && content.isNotEmpty()) {
                    val json = JSONObject(content)
                    if (json.has("js")) {
                        val js = json.getJSONObject("js")
                        var exp = js.optString("expire_date")
                        // Expiry falls back from expire_date to end_date, then to phone if it is
                        // longer than five characters. optString returns the text "null" for a
                        // JSON null, which is why that text is checked.
                        if (exp.isEmpty() || exp == "null") exp = js.optString("end_date")
                        if (exp.isEmpty() || exp == "null") {
                           val p = js.optString("phone")
                           if (p.length > 5) exp = p
                        }
                        
                        activeCons = js.optString("active_cons", "0")
                        maxConnections = js.optString("max_connections", "1")
                        status = "Active"
                        expiry = exp
                    }
                }
            }
        }
        
    } catch (e: Exception) {
        // Keep the values gathered so far
    }

    // Update Local status
    t.status = status
    // Account fields overwrite the playlist only on success, so a failed refresh keeps the earlier
    // stored values.
    if (status == "Active") {
        t.exp_date = expiry
        t.active_cons = activeCons
        t.max_connections = maxConnections
    }
    
    // Save to DB
    playListViewModel.updatePlaylistInDb(t)

    // Broadcast
    val u = Userinfo(
        t.userName, "", 
        t.active_cons ?: activeCons, 
        t.exp_date ?: expiry, 
        t.max_connections ?: maxConnections, 
        status, 
        emptyList()
    )
    // Userinfo prefers the stored playlist fields and uses this call's values only where those are
    // null. The port is fixed at 80.
    val info = PlayerInfo(u, ServerInfo(url, "80", ""))
    // postValue can be called from any thread, which fits the blocking calls above.
    playListViewModel.playerInfoState.postValue(ResponseState.Success(info))
}
