/*
 * Room entity and Moshi JSON model for a live category keyed by category_id, with two fields
 * mapped to the payload's snake_case names.
 */
package com.tv.qsmart.model

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@Entity(tableName = "live_categories")
@JsonClass(generateAdapter = true)
data class LiveCategory(
    @PrimaryKey
    @Json(name = "category_id")
    val category_id: String,
    @Json(name = "category_name")
    val category_name: String,
    var playlistUrl: String = ""
)
