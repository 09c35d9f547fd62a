/*
 * Room row hiding one category for a given type and playlist, keyed on all three columns.
 */
package com.tv.qsmart.model

import androidx.room.Entity

@Entity(tableName = "hiddenCategories", primaryKeys = ["categoryId", "type", "playlistId"])
data class HiddenCategory (
    val categoryId: String,
    val type: String,
    val playlistId: Int
)
