/*
 * Converts PlayerInfo to and from a JSON object with keys "user_info" and "server_info",
 * delegating each value to Moshi adapters for Userinfo and nullable ServerInfo obtained once in
 * the constructor. fromJson accepts the keys in any order and skips unknown ones. It builds
 * PlayerInfo only after endObject, so a missing or null user_info fails, while server_info may be
 * absent or null. toJson writes both keys in a fixed order and rejects a null PlayerInfo.
 */
package com.tv.qsmart.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * Moshi Generated JsonAdapter for [PlayerInfo] [PlayerInfo] to JSON and JSON to [PlayerInfo]
 */
class PlayerInfoJsonAdapter(moshi: Moshi): JsonAdapter<PlayerInfo>() {
    private val options: JsonReader.Options = JsonReader.Options.of("user_info", "server_info")

    private val userinfoAdapter: JsonAdapter<Userinfo> = moshi.adapter(Userinfo::class.java,
        emptySet(), "userInfo")
    private val nullableServerInfoAdapter: JsonAdapter<ServerInfo?> =
        moshi.adapter(ServerInfo::class.java, emptySet(), "serverInfo")

    override fun toString(): String  = buildString(32) {
        append("GeneratedJsonAdapter(").append("PlayerInfo").append(')')
    }

    override fun fromJson(reader: JsonReader): PlayerInfo = reader.run {
        beginObject()
        var userInfo: Userinfo? = null
        var serverInfo: ServerInfo? = null
        while (hasNext()) {
            when (selectName(options)) {
                // Index 0 is "user_info"; an explicit JSON null throws here, and the error names
                // both the Kotlin and the JSON name.
                0 -> userInfo = userinfoAdapter.fromJson(this) ?:
                        throw Util.unexpectedNull("userInfo", "user_info", this)
                1 -> serverInfo = nullableServerInfoAdapter.fromJson(this)
                -1 -> {
                    // Unknown name, skip it.
                    skipName()
                    skipValue()
                }
            }
        }
        endObject()

        PlayerInfo(
            userInfo ?: throw Util.missingProperty("userInfo", "user_info", this),
            serverInfo
        )
    }

    override fun toJson(writer: JsonWriter, value_: PlayerInfo?): Unit {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        value_.run {
            writer.beginObject()
            writer.name("user_info")
            userinfoAdapter.toJson(writer, userInfo)
            writer.name("server_info")
            nullableServerInfoAdapter.toJson(writer, serverInfo)
            writer.endObject()
        }
    }
}
