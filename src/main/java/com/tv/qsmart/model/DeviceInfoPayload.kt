package com.tv.qsmart.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * This is a representation of the device json
 */

@JsonClass(generateAdapter = true)
data class DeviceInfoPayload(
    @Json(name = "mac")
    val mac: String,
    @Json(name = "appkey")
    val appkey: String? = null,
    @Json(name = "hasUserSubscribe")
    val hasUserSubscribe: Boolean,
    @Json(name = "isSubscriptionOver")
    val isSubscriptionOver: Boolean,
    @Json(name = "playlistUrl")
    val playList: List<PlayList>,
    @Json(name = "vpn")
    val vpn: Vpn?
)
