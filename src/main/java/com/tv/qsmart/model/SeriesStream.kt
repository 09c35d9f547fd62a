package com.tv.qsmart.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import com.squareup.moshi.JsonClass
import java.io.Serializable

/**
 * A saved series, one row per playlist (seriesStream table). Favourite flag and portal category
 * name are runtime state, never stored.
 */
@Entity(tableName = "seriesStream", primaryKeys = ["series_id", "playlistId"])
@JsonClass(generateAdapter = true)
data class SeriesStream(
    val series_id: Int,
    @ColumnInfo(defaultValue = "0") val playlistId: Int = 0,
    val name: String? = "",
    val cover: String?,
    val plot: String?,
    val cast: String?,
    val director: String?,
    val genre: String?,
    val added: String?,
    val last_modified: String?,
    val releaseDate: String? = null,
    val rating: String?,
    val episode_run_time: String?,
    val category_id: String?,
    val tmdb_id: String? = null
) : Serializable {
    @Ignore var is_favorite: Boolean = false
    @Ignore var portalCategoryName: String? = null
}
