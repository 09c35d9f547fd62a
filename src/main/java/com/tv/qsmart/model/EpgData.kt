/*
 * Holds one programme guide entry parsed from JSON, with each property tied to its JSON key by
 * @Json; the generated adapter fills it, and Serializable allows Java serialization of instances.
 */
package com.tv.qsmart.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

/**
 * now_playing and has_archive fall back to 0 only when their keys are absent; an explicit JSON
 * null keeps null.
 */
@JsonClass(generateAdapter = true)
data class EpgData(
    @Json(name="id")
    val id: String?,
    @Json(name="epg_id")
    val epg_id: String,
    @Json(name="channel_id")
    val channel_id: String,
    @Json(name="start")
    var start: String?,
    @Json(name="end")
    val end: String?,
    @Json(name="lang")
    val lang: String,
    @Json(name="title")
    val title: String,
    @Json(name="description")
    val description: String,
    @Json(name="start_timestamp")
    val start_timestamp: String?,
    @Json(name="stop_timestamp")
    val stop_timestamp: String?,
    @Json(name="stop")
    var stop: String?,
    @Json(name="now_playing")
    var now_playing: Int? = 0,
    @Json(name="has_archive")
    val has_archive: Int? = 0
):Serializable
