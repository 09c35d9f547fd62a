/*
 * Converts Announcement objects to and from JSON for Moshi. fromJson reads the keys in any order
 * into nullable locals, rejects explicit nulls and skips unknown keys. It builds the object only
 * after the whole JSON object is consumed, and it fails if any field is missing. toJson writes the
 * five fields in a fixed order. Both directions use one shared String adapter.
 */
package com.tv.qsmart.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class AnnouncementJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Announcement>() {
    /**
     * selectName returns the position of a key in this list, so the order here must match the when
     * branches 0 to 4 in fromJson; reordering the list would silently swap fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("_id", "title", "message",
        "createdAt", "updatedAt")

    /**
     * Every field is a String, so this one adapter serves all five; fromJson checks its nullable
     * result separately for each field.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "id")

    /**
     * The capacity 34 is exactly the length of "GeneratedJsonAdapter(Announcement)": 21 + 12 + 1.
     */
    public override fun toString(): String = buildString(34) {
        append("GeneratedJsonAdapter(").append("Announcement").append(')')
    }

    public override fun fromJson(reader: JsonReader): Announcement {
        var id: String? = null
        var title: String? = null
        var message: String? = null
        var createdAt: String? = null
        var updatedAt: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // For an unknown name, selectName returns -1 without consuming the name, which is why
            // the -1 branch must call skipName before skipValue.
            when (reader.selectName(options)) {
                // An explicit JSON null such as {"_id": null} throws here right away, and the
                // error names both the property and the JSON key.
                0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "_id",
                    reader)
                1 -> title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title",
                    "title", reader)
                2 -> message = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("message",
                    "message", reader)
                3 -> createdAt = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "createdAt", "createdAt", reader)
                4 -> updatedAt = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "updatedAt", "updatedAt", reader)
                -1 -> {
                    // Unknown property: skip both its name and its value.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A missing key is only detected here, after the object is fully read; if a key appears
        // twice, the last value wins.
        return Announcement(
            id = id ?: throw Util.missingProperty("id", "_id", reader),
            title = title ?: throw Util.missingProperty("title", "title", reader),
            message = message ?: throw Util.missingProperty("message", "message", reader),
            createdAt = createdAt ?: throw Util.missingProperty("createdAt", "createdAt", reader),
            updatedAt = updatedAt ?: throw Util.missingProperty("updatedAt", "updatedAt", reader)
        )
    }

    public override fun toJson(writer: JsonWriter, value_: Announcement?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // The keys are written with the same JSON names as options, so this output reads back
        // through fromJson unchanged.
        writer.beginObject()
        writer.name("_id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("title")
        stringAdapter.toJson(writer, value_.title)
        writer.name("message")
        stringAdapter.toJson(writer, value_.message)
        writer.name("createdAt")
        stringAdapter.toJson(writer, value_.createdAt)
        writer.name("updatedAt")
        stringAdapter.toJson(writer, value_.updatedAt)
        writer.endObject()
    }
}
