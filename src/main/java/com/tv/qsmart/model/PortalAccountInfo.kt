/*
 * Moshi-mapped portal account record in which every field is an optional string defaulting to
 * null, so a key missing from the JSON leaves that property null. JSON names such as "f_name" and
 * "l_name" map to firstName and lastName.
 */
package com.tv.qsmart.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PortalAccountInfo constructor(
    @Json(name = "mac")
    val mac: String? = null,
    @Json(name = "expire_date")
    val expireDate: String? = null,
    @Json(name = "balance")
    val balance: String? = null,
    @Json(name = "phone")
    val phone: String? = null,
    @Json(name = "email")
    val email: String? = null,
    @Json(name = "f_name")
    val firstName: String? = null,
    @Json(name = "l_name")
    val lastName: String? = null,
    @Json(name = "ls")
    val ls: String? = null,
    @Json(name = "video_out")
    val videoOut: String? = null)
