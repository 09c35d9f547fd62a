/*
 * Episode details read by Moshi from snake_case JSON keys; duration_secs is a required non-null
 * Int, and tmdb_id takes any JSON value, defaulting to null.
 */
package com.tv.qsmart.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
data class EpisodeInfo(
    @Json(name = "movie_image")
    var movie_image: String?,
    @Json(name = "plot")
    val plot: String?,
    @Json(name = "releasedate")
    val releaseDate: String?,
    @Json(name = "duration_secs")
    val duration_secs: Int,
    @Json(name = "tmdb_id")
    val tmdb_id: Any? = null,
) : Serializable
