/*
 * Converts EpgData to and from JSON with Moshi. fromJson reads keys in any order into locals and
 * records in a bit mask which defaulted properties appeared. It then builds the object through the
 * plain constructor or through Kotlin's defaults constructor, which it finds by reflection and
 * caches. toJson writes every property back in a fixed order.
 */
package com.tv.qsmart.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class EpgDataJsonAdapter(moshi: Moshi) : JsonAdapter<EpgData>() {
    /**
     * Caches the reflected defaults constructor after its first lookup; volatile so other threads
     * see the stored value, and two threads that both find null only repeat the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<EpgData>? = null

    /**
     * A key's position here is the index matched in fromJson's when, so reordering it without the
     * branches would route values to the wrong properties.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "epg_id",
            "channel_id", "start", "end", "lang", "title", "description", "start_timestamp",
            "stop_timestamp", "stop", "now_playing", "has_archive")

    /**
     * Serves every nullable String property, so a JSON null becomes a null field.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "id")

    /**
     * Can still return null for a JSON null, which fromJson turns into an unexpectedNull error.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "epg_id")

    /**
     * Boxed Int adapter, so a JSON null for now_playing or has_archive stays null instead of
     * failing.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
            emptySet(), "now_playing")

    override fun toString(): String = buildString(29) {
        append("GeneratedJsonAdapter(").append("EpgData").append(')')
    }

    override fun fromJson(reader: JsonReader): EpgData {
        // Locals start null; after the loop a still-null required property means its key never
        // appeared, reported by missingProperty.
        var id: String? = null
        var epg_id: String? = null
        var channel_id: String? = null
        var start: String? = null
        var end: String? = null
        var lang: String? = null
        var title: String? = null
        var description: String? = null
        var start_timestamp: String? = null
        var stop_timestamp: String? = null
        var stop: String? = null
        var now_playing: Int? = null
        var has_archive: Int? = null
        // Bit n set means constructor parameter n takes its default; only bits 11 (now_playing)
        // and 12 (has_archive) are ever cleared.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName gives the key's index in options, or -1 for an unknown key, whose name
            // and value are skipped so extra fields are ignored.
            when (reader.selectName(options)) {
                0 -> id = nullableStringAdapter.fromJson(reader)
                1 -> {
                    // A present but null required field fails here with unexpectedNull, unlike an
                    // absent key, which fails after the loop with missingProperty.
                    epg_id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("epg_id",
                        "epg_id", reader)
                }
                2 -> {
                    channel_id = stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("channel_id", "channel_id", reader)
                }
                3 -> start = nullableStringAdapter.fromJson(reader)
                4 -> end = nullableStringAdapter.fromJson(reader)
                5 -> lang = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("lang",
                    "lang", reader)
                6 -> title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title",
                    "title", reader)
                7 -> description = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("description",
                    "description", reader)
                8 -> start_timestamp = nullableStringAdapter.fromJson(reader)
                9 -> stop_timestamp = nullableStringAdapter.fromJson(reader)
                10 -> stop = nullableStringAdapter.fromJson(reader)
                11 -> {
                    now_playing = nullableIntAdapter.fromJson(reader)
                    // Clears bit 11 (0x800) whenever the key is seen, even with a null value, so
                    // an explicit null is kept rather than replaced by 0.
                    mask0 = mask0 and 0xfffff7ff.toInt()
                }
                12 -> {
                    has_archive = nullableIntAdapter.fromJson(reader)
                    // Clears bit 12 (0x1000) the same way for has_archive.
                    mask0 = mask0 and 0xffffefff.toInt()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xffffe7ff is all ones with bits 11 and 12 cleared, meaning both keys were seen; if only
        // now_playing appeared, mask0 is 0xfffff7ff and the reflective path gives has_archive 0.
        if (mask0 == 0xffffe7ff.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return EpgData(
                    id = id,
                    epg_id = epg_id ?: throw Util.missingProperty("epg_id", "epg_id", reader),
                    channel_id = channel_id ?: throw Util.missingProperty("channel_id", "channel_id", reader),
                    start = start,
                    end = end,
                    lang = lang ?: throw Util.missingProperty("lang", "lang", reader),
                    title = title ?: throw Util.missingProperty("title", "title", reader),
                    description = description ?: throw Util.missingProperty("description", "description", reader),
                    start_timestamp = start_timestamp,
                    stop_timestamp = stop_timestamp,
                    stop = stop,
                    now_playing = now_playing,
                    has_archive = has_archive
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            var localConstructor = this.constructorRef
            if (localConstructor == null) {
                // Matches Kotlin's synthetic defaults constructor: the 13 property types, a
                // primitive int mask, then DefaultConstructorMarker; any mismatch throws
                // NoSuchMethodException.
                localConstructor = EpgData::class.java.getDeclaredConstructor(String::class.java,
                        String::class.java, String::class.java, String::class.java,
                        String::class.java, String::class.java, String::class.java,
                        String::class.java, String::class.java, String::class.java,
                        String::class.java, Int::class.javaObjectType, Int::class.javaObjectType,
                        Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                this.constructorRef = localConstructor
            }
            // mask0 tells the constructor which parameters to replace with defaults; the trailing
            // null fills the marker slot.
            return localConstructor!!.newInstance(id,
                epg_id ?: throw Util.missingProperty("epg_id", "epg_id", reader),
                channel_id ?: throw Util.missingProperty("channel_id", "channel_id",
                    reader),
                start,
                end,
                lang ?: throw Util.missingProperty("lang", "lang", reader),
                title ?: throw Util.missingProperty("title", "title", reader),
                description ?: throw Util.missingProperty("description", "description",
                    reader),
                start_timestamp,
                stop_timestamp,
                stop,
                now_playing,
                has_archive,
                mask0,
                null
            )
        }
    }

    /**
     * Writes all 13 keys in one fixed order; null values go to the nullable adapters, and whether
     * they appear depends on the writer's serializeNulls setting.
     */
    override fun toJson(writer: JsonWriter, value: EpgData?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        nullableStringAdapter.toJson(writer, value.id)
        writer.name("epg_id")
        stringAdapter.toJson(writer, value.epg_id)
        writer.name("channel_id")
        stringAdapter.toJson(writer, value.channel_id)
        writer.name("start")
        nullableStringAdapter.toJson(writer, value.start)
        writer.name("end")
        nullableStringAdapter.toJson(writer, value.end)
        writer.name("lang")
        stringAdapter.toJson(writer, value.lang)
        writer.name("title")
        stringAdapter.toJson(writer, value.title)
        writer.name("description")
        stringAdapter.toJson(writer, value.description)
        writer.name("start_timestamp")
        nullableStringAdapter.toJson(writer, value.start_timestamp)
        writer.name("stop_timestamp")
        nullableStringAdapter.toJson(writer, value.stop_timestamp)
        writer.name("stop")
        nullableStringAdapter.toJson(writer, value.stop)
        writer.name("now_playing")
        nullableIntAdapter.toJson(writer, value.now_playing)
        writer.name("has_archive")
        nullableIntAdapter.toJson(writer, value.has_archive)
        writer.endObject()
    }
}
