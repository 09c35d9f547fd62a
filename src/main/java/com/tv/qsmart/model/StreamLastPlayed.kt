/*
 * Stores one Room row per id, stream type and playlist, holding a Float length and a timestamp
 * that defaults to the time the object was created.
 */
package com.tv.qsmart.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.TypeConverters
import java.io.Serializable

@Entity(tableName = "streamLastPlayed", primaryKeys = ["id", "type", "playlistId"])
data class StreamLastPlayed(
    val id: Int,
    @ColumnInfo(name = "type") @TypeConverters(Converters::class)
    var streamType: StreamType,
    @ColumnInfo(name = "length")
    var length: Float,
    val playlistId: Int = 0,
    val timestamp: Long = System.currentTimeMillis()
) : Serializable
