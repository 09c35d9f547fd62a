/*
 * Holds VPN connection fields and an optional VpnSubscription; since every field is nullable,
 * VpnJsonAdapter builds a Vpn even from an empty object.
 */
package com.tv.qsmart.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true) data class Vpn(
    @Json(name = "vpnEndpoint") val vpnEndpoint: String?,
    @Json(name = "vpnPrivateIP") val vpnPrivateIP: String?,
    @Json(name = "vpnPrivateKey") val vpnPrivateKey: String?,
    @Json(name = "vpnPublicKey") val vpnPublicKey: String?,
    @field:Json(name = "subscription") val subscription: VpnSubscription?,
)
