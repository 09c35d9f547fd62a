package com.tv.qsmart.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

// Represents an episode of a series
@JsonClass(generateAdapter = true)
data class Episode(
    @Json(name = "id")
    val id: String,
    @Json(name = "episode_num")
    val episode_num: String,
    @Json(name = "title")
    val title: String,
    @Json(name = "container_extension")
    val container_extension: String,
    @Json(name = "info")
    val info: EpisodeInfo,
    var progress: Float = 0f
) : Serializable
