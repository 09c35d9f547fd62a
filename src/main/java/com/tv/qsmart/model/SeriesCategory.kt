/*
 * Stores a series category as a Room row in series_categories, keyed by category id together with
 * playlistUrl, so the same id may exist once per playlist. playlistUrl is indexed, defaults to
 * empty and is a var, so it can be assigned after JSON parsing.
 */
package com.tv.qsmart.model

import androidx.room.Entity
import androidx.room.Index
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
@Entity(
        tableName = "series_categories",
        primaryKeys = ["category_id", "playlistUrl"],
        indices = [Index(value = ["playlistUrl"])]
)
data class SeriesCategory(
        @Json(name = "category_id") val category_id: String,
        @Json(name = "category_name") val category_name: String,
        var playlistUrl: String = ""
)
