/*
 * Holds one live stream as both a Room table row and a Moshi-mapped JSON object, and is
 * Serializable so whole instances can go through Java serialization.
 */
package com.tv.qsmart.model

import androidx.room.Entity
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

/**
 * With this composite key, the same stream_id can be stored once for each category and playlist.
 */
@Entity(
    tableName = "live_streams",
    primaryKeys = ["stream_id", "category_id", "playlistUrl"]
)
/**
 * playlistUrl has no Json annotation, so Moshi reads and writes it under its own property name.
 */
@JsonClass(generateAdapter = true)
data class LiveStream(
    @Json(name = "num") val num: String,
    @Json(name = "name") val name: String,
    @Json(name = "stream_id") val stream_id: String,
    @Json(name = "stream_icon") val stream_icon: String,
    @Json(name = "epg_channel_id") val epg_channel_id: String?,
    @Json(name = "added") val added: String,
    @Json(name = "direct_source") val direct_source: String,
    @Json(name = "cmd") val cmd: String?,

    @NullToEmpty
    @Json(name = "category_id") val category_id: String = "",

    @Json(name = "tv_archive") val tv_archive: Int? = 0,

    var playlistUrl: String = ""
) : Serializable
