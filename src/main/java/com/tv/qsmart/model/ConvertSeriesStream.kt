/*
 * Describes a series entry read from JSON by a generated Moshi adapter and kept Serializable so it
 * can be passed around as a whole. Properties without defaults must be present in the JSON.
 */
package com.tv.qsmart.model

import androidx.room.ColumnInfo

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

import java.io.Serializable

@JsonClass(generateAdapter = true)
data class ConvertSeriesStream(
        @Json(name = "series_id")
        val series_id: Int?,
        @Json(name = "name")
        val name: String,
        @Json(name = "cover")
        val cover: String?,
        @Json(name = "plot")
        val plot: String?,
        @Json(name = "cast")
        val cast: String?,
        @Json(name = "director")
        val director: String?,
        @Json(name = "genre")
        val genre: String?,
        @ColumnInfo(name = "added")
        val added: String? = null,
        @Json(name = "last_modified")
        val last_modified: String? = null,
        @Json(name = "releaseDate")
        val releaseDate: String? = null,
        @Json(name = "backdrop_path")
        val backdrop_path: String? = null,
        @Json(name = "rating")
        val rating: String,
        @Json(name = "episode_run_time")
        val episode_run_time: String,
        @Json(name = "category_id")
        val category_id: String,
        @Json(name = "tmdb_id")
        val tmdb_id: Any? = null

) : Serializable
