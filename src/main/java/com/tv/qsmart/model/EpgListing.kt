/*
 * Wraps the list of programme guide entries under the epg_listings key.
 */
package com.tv.qsmart.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class EpgListing(
    @Json(name="epg_listings")
    val epgListings: List<EpgData>
)
