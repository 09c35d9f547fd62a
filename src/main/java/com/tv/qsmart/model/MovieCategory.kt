/*
 * Room row for table movie_categories, keyed by category_id and playlistUrl together; Moshi reads
 * it from JSON, with playlistUrl defaulting to empty.
 */
package com.tv.qsmart.model

import androidx.room.Entity
import androidx.room.Index
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
@Entity(tableName = "movie_categories",
    indices = [Index(value = ["playlistUrl"])],
    primaryKeys = ["category_id", "playlistUrl"])
data class MovieCategory(
    @Json(name = "category_id")
    val category_id: String,
    @Json(name = "category_name")
    val category_name: String,
    var playlistUrl: String = ""
)
