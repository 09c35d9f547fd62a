/*
 * Reads and writes MovieCategory as a JSON object of category_id, category_name and playlistUrl,
 * all through a single String adapter. Explicit nulls are rejected as each key is read, and
 * missing required keys after the loop. Only playlistUrl has a default, so one mask bit tracks it.
 * When it is present the constructor is called directly; otherwise a cached reflective constructor
 * receives the mask and fills in its empty-string default.
 */
package com.tv.qsmart.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class MovieCategoryJsonAdapter(moshi: Moshi) : JsonAdapter<MovieCategory>() {
    /**
     * Filled on the first use of the default path and reused after that.
     */
    @Volatile
    private var constructorRef: Constructor<MovieCategory>? = null

    /**
     * Indices 0 to 2 returned by selectName match the when branches in fromJson, so this order
     * must not change on its own.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "category_id",
        "category_name",
        "playlistUrl"
    )

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "category_id")

    override fun toString(): String {
        return buildString(35) {
            append("GeneratedJsonAdapter(")
            append("MovieCategory")
            append(')')
        }
    }

    override fun fromJson(reader: JsonReader): MovieCategory {
        var categoryId: String? = null
        var categoryName: String? = null
        var playlistUrl: String? = null
        // Bit 0x04 stands for playlistUrl and stays set when that key is absent.
        var mask: Int = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    categoryId = stringAdapter.fromJson(reader)
                    if (categoryId == null) {
                        throw Util.unexpectedNull("category_id", "category_id", reader)
                    }
                }

                1 -> {
                    categoryName = stringAdapter.fromJson(reader)
                    if (categoryName == null) {
                        throw Util.unexpectedNull("category_name", "category_name", reader)
                    }
                }

                2 -> {
                    playlistUrl = stringAdapter.fromJson(reader)
                    if (playlistUrl == null) {
                        throw Util.unexpectedNull("playlistUrl", "playlistUrl", reader)
                    }
                    mask = mask and 0x04.inv()
                }
            }
        }
        reader.endObject()
        // 0xfffffffb is -5, which is -1 with bit 0x04 cleared. Example:
        // {"category_id":"7","category_name":"Drama"} leaves mask at -1, so the reflective path
        // runs and playlistUrl becomes the empty string.
        if (mask == 0xfffffffb.toInt()) {
            // All parameters with defaults are set, invoke the constructor (we can't get the default values
            // without reflection).
            return MovieCategory(
                category_id = categoryId ?: throw Util.missingProperty("category_id", "category_id", reader),
                category_name = categoryName ?: throw Util.missingProperty("category_name", "category_name", reader),
                playlistUrl = playlistUrl as String
            )
        } else {
            // There are not-set parameters with defaults, call the constructor with a mask and the default
            // marker.
            var constructorRef: Constructor<MovieCategory>? = constructorRef
            if (constructorRef == null) {
                // Types must match the default-argument constructor: three Strings, the int mask,
                // then the marker class.
                constructorRef = MovieCategory::class.java.getDeclaredConstructor(
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    Integer.TYPE,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also {
                    this.constructorRef = it
                }
            }
            // playlistUrl is null here only when its bit is still set, and then the constructor
            // ignores it.
            val instance = constructorRef!!.newInstance(
                categoryId ?: throw Util.missingProperty("category_id", "category_id", reader),
                categoryName ?: throw Util.missingProperty("category_name", "category_name", reader),
                playlistUrl,
                mask,
                /* DefaultConstructorMarker */ null
            )
            return instance
        }
    }

    /**
     * Always writes playlistUrl, so the output includes even the empty default and reads back
     * through the direct constructor path.
     */
    override fun toJson(writer: JsonWriter, value_: MovieCategory?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("category_id")
        stringAdapter.toJson(writer, value_.category_id)
        writer.name("category_name")
        stringAdapter.toJson(writer, value_.category_name)
        writer.name("playlistUrl")
        stringAdapter.toJson(writer, value_.playlistUrl)
        writer.endObject()
    }
}
