/*
 * Converts ServerInfo to and from JSON through Moshi for three string keys, all required. fromJson
 * reads the keys into locals in any order and builds the object only after the whole JSON object
 * has been read. toJson writes the keys back in a fixed order through one shared string adapter.
 */
package com.tv.qsmart.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ServerInfoJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ServerInfo>() {
    /**
     * The order of these keys sets the indexes 0 to 2 that selectName returns in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("url", "port", "time_now")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "url")

    override fun toString(): String = buildString(32) {
        append("GeneratedJsonAdapter(").append("ServerInfo").append(')')
    }

    /**
     * A key given as JSON null throws unexpectedNull at once, a repeated key keeps its last value,
     * and unknown keys are skipped with their values.
     */
    override fun fromJson(reader: JsonReader): ServerInfo {
        var url: String? = null
        var port: String? = null
        var timeNow: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> url = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("url", "url", reader)
                1 -> port = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("port", "port", reader)
                2 -> timeNow = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("time_now", "time_now", reader)
            }
        }
        reader.endObject()
        // Missing keys are checked in the order url, port, time_now, so only the first missing key
        // is reported.
        return ServerInfo(
            url = url ?: throw Util.missingProperty("url", "url", reader),
            port = port ?: throw Util.missingProperty("port", "port", reader),
            time_now = timeNow ?: throw Util.missingProperty("time_now", "time_now", reader)
        )
    }

    /**
     * Passing null throws; nullable use needs nullSafe().
     */
    override fun toJson(writer: JsonWriter, value_: ServerInfo?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("url")
        stringAdapter.toJson(writer, value_.url)
        writer.name("port")
        stringAdapter.toJson(writer, value_.port)
        writer.name("time_now")
        stringAdapter.toJson(writer, value_.time_now)
        writer.endObject()
    }
}
