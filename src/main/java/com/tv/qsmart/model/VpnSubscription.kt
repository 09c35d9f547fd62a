/*
 * Holds a subscription's status, plan and expiry, all nullable; the JSON key expires_at maps to
 * expiresAt.
 */
package com.tv.qsmart.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true) data class VpnSubscription(
    @Json(name = "status") val status: String?,
    @Json(name = "plan") val plan: String?,
    @Json(name = "expires_at") val expiresAt: String?,
)
