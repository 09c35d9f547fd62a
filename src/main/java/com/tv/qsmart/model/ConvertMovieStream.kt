/*
 * Describes one movie entry read from JSON with Moshi. Most properties keep the snake_case JSON
 * key as their name, while releaseDate and extension are mapped. Because it implements
 * Serializable, every property value must itself be serializable. tmdb_id, typed Any?, takes
 * whatever JSON value arrives.
 */
package com.tv.qsmart.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

/**
 * Defaults apply only when a key is absent. duration_secs, duration and movie_image are non-null
 * with no default, so if any of them is missing or null, parsing fails.
 */
@JsonClass(generateAdapter = true)
data class ConvertMovieStream(
    @Json(name = "stream_id") val stream_id: Int?,
    @Json(name = "name") val name: String? = "No content found",
    @Json(name = "cover_big") val cover_big: String?,
    @Json(name = "releasedate") val releaseDate: String? = "01-01-1970",
    @Json(name = "backdrop_path") val backdrop_path: List<String> = emptyList(),
    @Json(name = "episode_run_time") val episode_run_time: String?,
    @Json(name = "director") val director: String?,
    @Json(name = "plot") val plot: String?,
    @Json(name = "duration_secs") val duration_secs: Long,
    @Json(name = "duration") val duration: String,
    @Json(name = "rating") val rating: String?,
    @Json(name = "added") val added: String?,
    @Json(name = "movie_image") val movie_image: String,
    @Json(name = "category_id") val category_id: String? = "",
    @Json(name = "container_extension") val extension: String?,
    @Json(name = "tmdb_id") val tmdb_id: Any? = null,
): Serializable
