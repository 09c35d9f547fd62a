/*
 * Reads and writes LiveCategory as a JSON object with the string keys category_id, category_name
 * and playlistUrl, all through one shared String adapter. fromJson collects the values and records
 * in a bit mask whether playlistUrl appeared. It then calls either the plain constructor or, when
 * that key is absent, a default-arguments constructor that is found by reflection and cached.
 */
package com.tv.qsmart.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Moshi adapter for [LiveCategory]; `playlistUrl` is optional and falls back to the
 * constructor default through the synthetic default-arguments constructor.
 */
class LiveCategoryJsonAdapter(moshi: Moshi) : JsonAdapter<LiveCategory>() {

    /**
     * The indices 0, 1 and 2 returned by selectName must stay in line with the branches of the
     * when in fromJson.
     */
    private val options = JsonReader.Options.of(
        "category_id",
        "category_name",
        "playlistUrl"
    )

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "category_id")

    /**
     * The constructor is looked up once and reused; Volatile lets other threads see it, and a race
     * only repeats the same lookup.
     */
    @Volatile
    private var constructorRef: Constructor<LiveCategory>? = null

    override fun fromJson(reader: JsonReader): LiveCategory {
        reader.beginObject()
        var categoryId: String? = null
        var categoryName: String? = null
        var playlistUrl: String? = null
        // Bit 2 stands for the third constructor parameter; while it stays set, the
        // default-arguments constructor uses the declared default for playlistUrl.
        var mask = -1

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null for a required key throws here instead of being treated as missing.
                0 -> categoryId = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("category_id", "category_id", reader)
                1 -> categoryName = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("category_name", "category_name", reader)
                2 -> {
                    playlistUrl = stringAdapter.fromJson(reader)
                    if (playlistUrl == null) {
                        throw Util.unexpectedNull("playlistUrl", "playlistUrl", reader)
                    }
                    // Clears only bit 2, so -1 and 0xFFFFFFFB gives -5, the value tested after the
                    // loop.
                    mask = mask and 0xFF_FF_FF_FB.toInt()
                }
                -1 -> {
                    // Unknown keys are skipped along with their values, so extra fields do not
                    // fail parsing.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // A mask of -5 means playlistUrl was read as a non-null value, so the !! cannot fail and
        // no reflection is needed.
        if (mask == -5) {
            val id = categoryId ?: throw Util.missingProperty("category_id", "category_id", reader)
            val name = categoryName ?: throw Util.missingProperty("category_name", "category_name", reader)
            val playlist = playlistUrl!!
            return LiveCategory(
                category_id = id,
                category_name = name,
                playlistUrl = playlist
            )
        }

        val localCtor = constructorRef ?: run {
            val ctor = LiveCategory::class.java.getDeclaredConstructor(
                String::class.java,
                String::class.java,
                String::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            )
            constructorRef = ctor
            ctor
        }

        val id = categoryId ?: throw Util.missingProperty("category_id", "category_id", reader)
        val name = categoryName ?: throw Util.missingProperty("category_name", "category_name", reader)
        // The trailing null fills the marker parameter; the mask of -1 makes the constructor
        // replace the null playlistUrl with its default.
        return localCtor.newInstance(id, name, playlistUrl, mask, null)
    }

    override fun toJson(writer: JsonWriter, value_: LiveCategory?) {
        if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("category_id")
        stringAdapter.toJson(writer, value_.category_id)
        writer.name("category_name")
        stringAdapter.toJson(writer, value_.category_name)
        writer.name("playlistUrl")
        stringAdapter.toJson(writer, value_.playlistUrl)
        writer.endObject()
    }

    /**
     * The capacity 34 is the length of "GeneratedJsonAdapter(LiveCategory)": 20 + 1 + 12 + 1.
     */
    override fun toString(): String = buildString(34) {
        append("GeneratedJsonAdapter(").append("LiveCategory").append(')')
    }
}
