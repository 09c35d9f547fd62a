/*
 * Converts LiveStream objects to and from JSON objects with Moshi. fromJson walks the object's
 * keys through the options table and hands each value to one of four delegate adapters. It rejects
 * explicit nulls for non-null fields and records in a bit mask which of category_id, tv_archive
 * and playlistUrl appeared. When all three appeared it calls the constructor directly; otherwise
 * it looks up the default-argument constructor once, caches it in constructorRef, and passes the
 * mask so the absent ones take their declared defaults. toJson writes all eleven keys in the same
 * order as the options table.
 */
package com.tv.qsmart.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class LiveStreamJsonAdapter(moshi: Moshi) : JsonAdapter<LiveStream>() {
    /**
     * Cached reflective constructor shared across calls and threads; if two threads race, each
     * looks it up and stores an equivalent value, so only the lookup is repeated.
     */
    @Volatile
    private var constructorRef: Constructor<LiveStream>? = null

    /**
     * The position of each name is the index selectName returns, so the when branches in fromJson
     * depend on this order; inserting a name shifts every later index.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "num",
        "name",
        "stream_id",
        "stream_icon",
        "epg_channel_id",
        "added",
        "direct_source",
        "cmd",
        "category_id",
        "tv_archive",
        "playlistUrl"
    )

    /**
     * One plain String adapter serves all seven non-null string fields, for both reading and
     * writing.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "num")

    /**
     * Shared by the two nullable string fields, epg_channel_id and cmd; a JSON null read through
     * it is stored as null with no check.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "epg_channel_id")

    /**
     * Looked up with the NullToEmpty qualifier, so whichever adapter Moshi has registered for that
     * qualifier reads and writes category_id.
     */
    private val stringAtNullToEmptyAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, setOf(NullToEmpty()), "category_id")

    /**
     * The boxed Integer type is requested so tv_archive can hold null.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> =
        moshi.adapter(Int::class.javaObjectType, emptySet(), "tv_archive")

    /**
     * Identifies the adapter in logs and error messages, for example
     * GeneratedJsonAdapter(LiveStream).
     */
    override fun toString(): String {
        return buildString(32) {
            append("GeneratedJsonAdapter(")
            append("LiveStream")
            append(')')
        }
    }

    override fun fromJson(reader: JsonReader): LiveStream {
        var num: String? = null
        var name: String? = null
        var stream_id: String? = null
        var stream_icon: String? = null
        var epg_channel_id: String? = null // nullable
        var added: String? = null
        var direct_source: String? = null
        var cmd: String? = null // nullable
        var category_id: String? = null
        var tv_archive: Int? = null // nullable
        var playlistUrl: String? = null
        // Every bit starts set; bits 0x100, 0x200 and 0x400 are cleared when category_id,
        // tv_archive and playlistUrl are read, and a bit left set later tells the default-argument
        // constructor to use that parameter's default.
        var mask: Int = -1
        reader.beginObject()

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are consumed and ignored, so extra keys in the object do not
                    // fail parsing.
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    num = stringAdapter.fromJson(reader)
                    // A key present with JSON null fails at once; a key that is absent is only
                    // caught after the loop by missingProperty.
                    if (num == null) {
                        throw Util.unexpectedNull("num", "num", reader)
                    }
                }

                1 -> {
                    name = stringAdapter.fromJson(reader)
                    if (name == null) {
                        throw Util.unexpectedNull("name", "name", reader)
                    }
                }

                2 -> {
                    stream_id = stringAdapter.fromJson(reader)
                    if (stream_id == null) {
                        throw Util.unexpectedNull("stream_id", "stream_id", reader)
                    }
                }

                3 -> {
                    stream_icon = stringAdapter.fromJson(reader)
                    if (stream_icon == null) {
                        throw Util.unexpectedNull("stream_icon", "stream_icon", reader)
                    }
                }

                // An explicit null and an absent key both leave null here.
                4 -> epg_channel_id = nullableStringAdapter.fromJson(reader)  // field is nullable
                5 -> {
                    added = stringAdapter.fromJson(reader)
                    if (added == null) {
                        throw Util.unexpectedNull("added", "added", reader)
                    }
                }

                6 -> {
                    direct_source = stringAdapter.fromJson(reader)
                    if (direct_source == null) {
                        throw Util.unexpectedNull("direct_source", "direct_source", reader)
                    }
                }

                7 -> cmd = nullableStringAdapter.fromJson(reader) // field is nullable
                8 -> {
                    category_id = stringAtNullToEmptyAdapter.fromJson(reader)
                    if (category_id == null) {
                        throw Util.unexpectedNull("category_id", "category_id", reader)
                    }
                    // The bit is cleared because the key was present, whatever its content.
                    mask = mask and 0x100.inv()
                }

                9 -> {
                    tv_archive = nullableIntAdapter.fromJson(reader) // field is nullable
                    // The bit is cleared even when the JSON value is null, so an explicit null
                    // replaces the default while an absent key keeps it.
                    mask = mask and 0x200.inv()
                }

                10 -> {
                    playlistUrl = stringAdapter.fromJson(reader)
                    if (playlistUrl == null) {
                        throw Util.unexpectedNull("playlistUrl", "playlistUrl", reader)
                    }
                    mask = mask and 0x400.inv()
                }
            }
        }
        reader.endObject()

        // -1793 is ~0x700, meaning all three default bits were cleared. Example: with category_id
        // and tv_archive but no playlistUrl the mask is ~0x300 = -769, so the reflective path runs
        // instead.
        if (mask == -1793) {
            // All parameters with defaults are set, invoke the constructor (we can't get the default values
            // without reflection).
            return LiveStream(
                num = num ?: throw Util.missingProperty("num", "num", reader),
                name = name ?: throw Util.missingProperty("name", "name", reader),
                stream_id = stream_id ?: throw Util.missingProperty("stream_id", "stream_id", reader),
                stream_icon = stream_icon ?: throw Util.missingProperty("stream_icon", "stream_icon", reader),
                epg_channel_id = epg_channel_id,
                added = added ?: throw Util.missingProperty("added", "added", reader),
                direct_source = direct_source ?: throw Util.missingProperty("direct_source", "direct_source", reader),
                cmd = cmd,
                category_id = category_id as String,
                tv_archive = tv_archive,
                playlistUrl = playlistUrl as String
            )
        } else {
            // Reads the volatile field once into a local so the null check and the later use see
            // the same value.
            var constructorRef: Constructor<LiveStream>? = constructorRef
            if (constructorRef == null) {
                // The parameter list must match the constructor Kotlin adds for default arguments
                // exactly: the eleven property types, then the int mask, then the marker class;
                // any mismatch makes getDeclaredConstructor throw NoSuchMethodException.
                constructorRef = LiveStream::class.java.getDeclaredConstructor(
                    String::class.java,   // 0: num
                    String::class.java,   // 1: name
                    String::class.java,   // 2: stream_id
                    String::class.java,   // 3: stream_icon
                    String::class.java,   // 4: epg_channel_id
                    String::class.java,   // 5: added
                    String::class.java,   // 6: direct_source
                    String::class.java,   // 7: cmd
                    String::class.java,   // 8: category_id
                    Int::class.javaObjectType, // 9: tv_archive
                    String::class.java,   // 10: playlistUrl
                    Integer.TYPE,        // 11: mask
                    Util.DEFAULT_CONSTRUCTOR_MARKER // 12: DefaultConstructorMarker
                ).also {
                    this.constructorRef = it
                }
            }

            // category_id, tv_archive and playlistUrl go in as they are, possibly null; a set mask
            // bit makes the constructor ignore that slot and use the default. Required fields
            // still throw missingProperty when absent.
            val instance = constructorRef!!.newInstance(
                num ?: throw Util.missingProperty("num", "num", reader), // 0: num
                name ?: throw Util.missingProperty("name", "name", reader), // 1: name
                stream_id ?: throw Util.missingProperty("stream_id", "stream_id", reader), // 2: stream_id
                stream_icon ?: throw Util.missingProperty("stream_icon", "stream_icon", reader), // 3: stream_icon
                epg_channel_id, // 4 // nullable
                added ?: throw Util.missingProperty("added", "added", reader), // 5: added
                direct_source ?: throw Util.missingProperty("direct_source", "direct_source", reader), // 6: direct_source
                cmd, // 7 // nullable
                category_id, // 8: category_id
                tv_archive, // 9 // nullable
                playlistUrl, // 10: playlistUrl
                mask, // 11
                null // 12
            )
            return instance
        }
    }

    /**
     * Writes every key, including the nullable ones, in options order, using the same delegate
     * adapters that fromJson uses.
     */
    override fun toJson(writer: JsonWriter, value_: LiveStream?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()

        writer.name("num")
        stringAdapter.toJson(writer, value_.num)

        writer.name("name")
        stringAdapter.toJson(writer, value_.name)

        writer.name("stream_id")
        stringAdapter.toJson(writer, value_.stream_id)

        writer.name("stream_icon")
        stringAdapter.toJson(writer, value_.stream_icon)

        writer.name("epg_channel_id")
        nullableStringAdapter.toJson(writer, value_.epg_channel_id) // field is nullable

        writer.name("added")
        stringAdapter.toJson(writer, value_.added)

        writer.name("direct_source")
        stringAdapter.toJson(writer, value_.direct_source)

        writer.name("cmd")
        nullableStringAdapter.toJson(writer, value_.cmd) // field is nullable

        writer.name("category_id")
        stringAtNullToEmptyAdapter.toJson(writer, value_.category_id)

        writer.name("tv_archive")
        nullableIntAdapter.toJson(writer, value_.tv_archive) // field is nullable

        writer.name("playlistUrl")
        stringAdapter.toJson(writer, value_.playlistUrl)

        writer.endObject()
    }
}
