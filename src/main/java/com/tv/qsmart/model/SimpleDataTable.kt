/*
 * Wraps the epg_listings JSON array for Gson; if the array is absent, the list stays null.
 */
package com.tv.qsmart.model

import com.google.gson.annotations.SerializedName

data class SimpleDataTable(
    @SerializedName("epg_listings")
    val epg_listings: List<EpgData>? = null,
)
