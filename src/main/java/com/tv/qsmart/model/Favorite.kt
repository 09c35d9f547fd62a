/*
 * Room row marking a stream as a favorite; the three-column key allows one row per stream,
 * playlist and type.
 */
package com.tv.qsmart.model

import androidx.room.Entity

@Entity(tableName = "favorites", primaryKeys = ["stream_id", "playlistId", "type"])
data class Favorite(
    val stream_id: Int,
    val playlistId: Int,
    val type: String
)
