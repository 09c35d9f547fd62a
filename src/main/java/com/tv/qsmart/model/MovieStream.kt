package com.tv.qsmart.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import com.squareup.moshi.JsonClass
import java.io.Serializable

/**
 * A saved movie, one row per playlist (movieStream table). Favourite flag, progress and the
 * portal details are runtime state, never stored.
 */
@Entity(tableName = "movieStream", primaryKeys = ["stream_id", "playlistId"])
@JsonClass(generateAdapter = true)
data class MovieStream(
    val stream_id: Int,
    @ColumnInfo(defaultValue = "0") val playlistId: Int = 0,
    val name: String? = "",
    val stream_type: String?,
    val stream_icon: String?,
    val rating_5based: String?,
    val category_id: String?,
    @ColumnInfo(defaultValue = "0") val added: String? = "0",
    val tmdb_id: String? = null
) : Serializable {
    @Ignore var is_favorite: Boolean = false
    @Ignore var progress: Float = 0f
    @Ignore var portalActors: String? = null
    @Ignore var portalAge: String? = null
    @Ignore var portalBackdrop: String? = null
    @Ignore var portalCategoryName: String? = null
    @Ignore var portalCmd: String? = null
    @Ignore var portalDescription: String? = null
    @Ignore var portalDirector: String? = null
    @Ignore var portalGenres: String? = null
    @Ignore var portalRuntime: Int? = null
    @Ignore var portalTmdbId: String? = null
    @Ignore var portalYear: String? = null
}
