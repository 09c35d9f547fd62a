package com.tv.qsmart.network

import java.net.URLEncoder
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

/**
 * Plain Stalker/MAG portal session for the playlist screen: handshake for a token, then the
 * account's main info. The session is kept in PortalAuthState. Calls block: run them off the
 * main thread.
 */
object PortalClient {
    const val USER_AGENT = "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG200 stbapp ver: 4 rev: 2738 Mobile Safari/533.3"

    class AccountInfo(
        val status: String?,
        val expDate: String?,
        val activeCons: String?,
        val maxConnections: String?
    )

    private val client: OkHttpClient by lazy {
        OkHttpClient.Builder().connectTimeout(5, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build()
    }

    /**
     * Handshakes with the portal under baseUrl, the user name going in the mac cookie, and
     * stores token, cookies and base in PortalAuthState. Throws when no token comes back.
     */
    fun authenticate(baseUrl: String, user: String, pass: String) {
        val root = PortalPhpDetector.getPortalRootBase(baseUrl)
        var cookies = "mac=${URLEncoder.encode(user, "UTF-8")}; stb_lang=en; timezone=Europe/Kiev;"
        val req = Request.Builder()
            .url("$root/portal.php?type=stb&action=handshake&JsHttpRequest=1-xml")
            .header("User-Agent", USER_AGENT)
            .header("Cookie", cookies)
            .build()
        val token = client.newCall(req).execute().use { response ->
            // Cookies the portal sets (e.g. PHPSESSID) go along with every later call.
            response.headers("Set-Cookie").forEach { cookies += " " + it.substringBefore(";") + ";" }
            val body = response.body?.string() ?: ""
            JSONObject(body).getJSONObject("js").optString("token")
        }
        if (token.isEmpty()) throw IllegalStateException("No portal token")
        PortalAuthState.baseUrl = root
        PortalAuthState.token = token
        PortalAuthState.cookies = cookies
        // The profile call opens the session for this token; its answer is not needed here.
        call(root, "type=stb&action=get_profile&login=${URLEncoder.encode(user, "UTF-8")}&password=${URLEncoder.encode(pass, "UTF-8")}")
    }

    /**
     * The account's expiry and connections (get_main_info). The expiry is expire_date, then
     * end_date, then phone when longer than 5 characters, as the playlist screen reads it. The
     * status is the reply's own, or null when it has none (the stored one then stays).
     */
    fun getAccountInfo(baseUrl: String): AccountInfo {
        val js = call(PortalPhpDetector.getPortalRootBase(baseUrl), "type=account_info&action=get_main_info").getJSONObject("js")
        var exp = js.optString("expire_date")
        if (exp.isEmpty() || exp == "null") exp = js.optString("end_date")
        if (exp.isEmpty() || exp == "null") {
            val p = js.optString("phone")
            if (p.length > 5) exp = p
        }
        return AccountInfo(
            status = js.optString("status").takeIf { it.isNotEmpty() && it != "null" },
            expDate = exp.takeIf { it.isNotEmpty() && it != "null" },
            activeCons = js.optString("active_cons", "0"),
            maxConnections = js.optString("max_connections", "1")
        )
    }

    private fun call(root: String, query: String): JSONObject {
        val req = Request.Builder()
            .url("$root/portal.php?$query&JsHttpRequest=1-xml")
            .header("User-Agent", USER_AGENT)
            .header("Authorization", "Bearer ${PortalAuthState.token}")
            .header("Cookie", PortalAuthState.cookies)
            .build()
        return client.newCall(req).execute().use { response ->
            val body = response.body?.string() ?: ""
            // The portal answers a dead token with this plain text.
            if (body.contains("UDONTHAVEACCESS")) {
                PortalAuthState.token = null
                throw IllegalStateException("Portal token refused")
            }
            JSONObject(body)
        }
    }
}
