/*
 * Converts VpnSubscription to and from a JSON object with the keys status, plan and expires_at.
 * fromJson matches each key against a prebuilt name table and reads every value through one shared
 * nullable String adapter. It builds the object only after the whole JSON object is consumed.
 * toJson writes the same three keys in the same order.
 */
package com.tv.qsmart.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class VpnSubscriptionJsonAdapter(
    moshi: Moshi
) : JsonAdapter<VpnSubscription>() {
    /**
     * Index order here (0 status, 1 plan, 2 expires_at) must match the when branches in fromJson;
     * selectName returns that index, or -1 for any other key.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("status", "plan", "expires_at")

    /**
     * One adapter serves all three fields because each is a nullable String, so a JSON null reads
     * back as null.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "status")

    override fun toString(): String = buildString(37) {
        append("GeneratedJsonAdapter(").append("VpnSubscription").append(')')
    }

    override fun fromJson(reader: JsonReader): VpnSubscription {
        // A key missing from the input leaves its field null, and a repeated key overwrites the
        // earlier value.
        var status: String? = null
        var plan: String? = null
        var expiresAt: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> status = nullableStringAdapter.fromJson(reader)
                1 -> plan = nullableStringAdapter.fromJson(reader)
                2 -> expiresAt = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return VpnSubscription(
            status = status,
            plan = plan,
            expiresAt = expiresAt
        )
    }

    override fun toJson(writer: JsonWriter, value: VpnSubscription?) {
        // Only non-null values are accepted; the message points callers to nullSafe() for nullable
        // ones.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("status")
        nullableStringAdapter.toJson(writer, value.status)
        writer.name("plan")
        nullableStringAdapter.toJson(writer, value.plan)
        writer.name("expires_at")
        nullableStringAdapter.toJson(writer, value.expiresAt)
        writer.endObject()
    }
}
