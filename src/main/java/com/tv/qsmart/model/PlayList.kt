/*
 * Declares a saved playlist entry, stored by Room in the playlists table and converted to JSON by
 * a Moshi-generated adapter.
 */
package com.tv.qsmart.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

/**
 * With autoGenerate, an id of 0 lets Room assign a new key on insert.
 */
@Entity(tableName = "playlists")
@JsonClass(generateAdapter = true)
data class PlayList(
    @PrimaryKey(autoGenerate = true) var id: Int = 0,
    @ColumnInfo(name = "url") @Json(name = "url") val url: String,
    @Json(name = "userName") val userName: String,
    @Json(name = "password") val password: String,
    @Json(name = "nick") val nick: String,
    @Json(name = "type") val type: String? = "xtream",
    var status: String? = null,
    var exp_date: String? = null,
    var active_cons: String? = null,
    var max_connections: String? = null,
) : Serializable {
}
