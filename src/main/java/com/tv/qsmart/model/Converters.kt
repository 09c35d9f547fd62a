/*
 * Room type converters that store a StreamType as its integer type field and turn stored integers
 * back into StreamType values.
 */
package com.tv.qsmart.model

import androidx.room.TypeConverter

class Converters {
    @TypeConverter
    fun fromStreamType(value: StreamType): Int {
        return value.type
    }

    @TypeConverter
    fun toStreamType(value: Int): StreamType {
        // Any stored integer other than 0, 1 or 2 falls back to MOVIE instead of failing.
        return when (value) {
            0 -> StreamType.EPISODE
            1 -> StreamType.MOVIE
            2 -> StreamType.SERIES
            else -> StreamType.MOVIE
        }
    }
}
