/*
 * Bundles a success flag with an optional session id, raw cookie string and server time, each
 * defaulting to null.
 */
package com.tv.qsmart.model

data class PortalSession(
    val success: Boolean,
    val phpSessId: String? = null,
    val rawCookie: String? = null,
    val serverTime: Long? = null
)
