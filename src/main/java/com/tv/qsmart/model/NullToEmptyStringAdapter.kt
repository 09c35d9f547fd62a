/*
 * Moshi adapter for strings qualified with @NullToEmpty: reading turns a JSON null into an empty
 * string, and writing passes the string through unchanged.
 */
package com.tv.qsmart.model

import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonReader
import com.squareup.moshi.ToJson

class NullToEmptyStringAdapter {
    @FromJson
    @NullToEmpty
    fun fromJson(reader: JsonReader): String {
        return if (reader.peek() == JsonReader.Token.NULL) {
            reader.nextNull<Unit>()
            ""
        } else {
            reader.nextString()
        }
    }

    @ToJson
    fun toJson(@NullToEmpty value: String): String {
        return value
    }
}
