/*
 * Converts EpgListing to and from JSON, passing each list element to the adapter Moshi supplies
 * for EpgData. fromJson skips unknown keys and requires epg_listings to be present and non-null;
 * toJson writes that single key.
 */
package com.tv.qsmart.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class EpgListingJsonAdapter(moshi: Moshi) : JsonAdapter<EpgListing>() {
    private val options: JsonReader.Options = JsonReader.Options.of("epg_listings")

    /**
     * Built from the parameterized List<EpgData> type so Moshi supplies a collection adapter typed
     * to EpgData; an empty JSON array gives an empty list.
     */
    private val listOfEpgDataAdapter: JsonAdapter<List<EpgData>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, EpgData::class.java),
            emptySet(), "epgListings")

    override fun toString(): String = buildString(32) {
        append("GeneratedJsonAdapter(").append("EpgListing").append(')')
    }

    override fun fromJson(reader: JsonReader): EpgListing {
        var epgListings: List<EpgData>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null array fails here with unexpectedNull; a missing key fails after
                    // the loop with missingProperty.
                    epgListings = listOfEpgDataAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("epgListings", "epg_listings", reader)
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return EpgListing(
                epgListings = epgListings ?: throw Util.missingProperty("epgListings",
                    "epg_listings", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: EpgListing?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("epg_listings")
        listOfEpgDataAdapter.toJson(writer, value.epgListings)
        writer.endObject()
    }
}
