/*
 * Device details for JSON, where only mac must be supplied; appkey and appVersion default to empty
 * and deviceType to "Android", and appVersion is keyed app_version.
 */
package com.tv.qsmart.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DeviceInfo(
    @Json(name = "mac")
    val mac: String,
    @Json(name = "appkey")
    val appkey: String = "",
    @Json(name = "deviceType")
    val deviceType: String = "Android",
    @Json(name = "app_version")
    val appVersion: String = ""
)
