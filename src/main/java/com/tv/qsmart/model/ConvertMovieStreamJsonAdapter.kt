/*
 * Converts ConvertMovieStream to and from a JSON object using Moshi, mapping sixteen JSON keys
 * onto its properties by their position in a single name table. fromJson reads each key through a
 * per-type delegate adapter. It also records in a bit mask which of the five defaulted parameters
 * were present, then builds the object by a direct constructor call or, if any were absent, by a
 * reflective call to the defaults constructor. toJson writes all sixteen keys back in a fixed
 * order. The only mutable state is the cached constructor.
 */
package com.tv.qsmart.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

class ConvertMovieStreamJsonAdapter(moshi: Moshi) : JsonAdapter<ConvertMovieStream>() {
    /**
     * Each name's position is the index selectName returns, so the numbered when branches in
     * fromJson depend on this order. "releasedate" and "container_extension" are the JSON keys for
     * the releaseDate and extension properties.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("stream_id",
            "name",
            "cover_big",
            "releasedate",
            "backdrop_path",
            "episode_run_time",
            "director",
            "plot",
            "duration_secs",
            "duration",
            "rating",
            "added",
            "movie_image",
            "category_id",
            "container_extension",
            "tmdb_id")

    /**
     * Delegates are resolved once when the adapter is built. Each is shared by every property of
     * its type and used for both reading and writing.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter<Int?>(Int::class.javaObjectType,
            emptySet(), "stream_id")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
            emptySet(), "name")

    /**
     * The list type is declared nullable, but fromJson rejects a JSON null for backdrop_path.
     */
    private val listOfStringAdapter: JsonAdapter<List<String>?> = moshi.adapter<List<String>?>(Types.newParameterizedType(List::class.java, String::class.java), emptySet(), "backdrop_path")

    /**
     * duration_secs is non-null, so a JSON null read here is turned into an unexpectedNull error
     * in fromJson.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter<Long>(Long::class.java,
            emptySet(), "duration_secs")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
            emptySet(), "duration")

    /**
     * tmdb_id takes whatever JSON shape arrives; Moshi's Object adapter yields numbers as Double,
     * plus String, Boolean, List or Map.
     */
    private val nullableAnyAdapter: JsonAdapter<Any?> = moshi.adapter<Any?>(Any::class.java,
            emptySet(), "tmdb_id")

    @Volatile
    private var constructorRef: Constructor<ConvertMovieStream>? = null

    override fun toString(): String = buildString(40) {
            append("GeneratedJsonAdapter(").append("ConvertMovieStream").append(')') }

    override fun fromJson(reader: JsonReader): ConvertMovieStream {
        // Starts with every bit set. Clearing bit n records that constructor parameter n was read.
        // Only name (1), releaseDate (3), backdrop_path (4), category_id (13) and tmdb_id (15)
        // clear bits, as only these have defaults.
        var mask0 = -1
        var stream_id: Int? = null
        var name: String? = null
        var cover_big: String? = null
        var releaseDate: String? = null
        var backdrop_path: List<String>? = null
        var episode_run_time: String? = null
        var director: String? = null
        var plot: String? = null
        var duration_secs: Long? = null
        var duration: String? = null
        var rating: String? = null
        var added: String? = null
        var movie_image: String? = null
        var category_id: String? = null
        var extension: String? = null
        var tmdb_id: Any? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // A key that is repeated just overwrites the earlier value; keys with no default leave
            // the mask untouched.
            when (reader.selectName(options)) {
                0 -> stream_id = nullableIntAdapter.fromJson(reader)
                1 -> {
                    name = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> cover_big = nullableStringAdapter.fromJson(reader)
                3 -> {
                    releaseDate = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    // A JSON null throws before the mask line runs, so bit 4 is cleared only with
                    // a non-null list in hand.
                    backdrop_path = listOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("backdrop_path", "backdrop_path",
                            reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                5 -> episode_run_time = nullableStringAdapter.fromJson(reader)
                6 -> director = nullableStringAdapter.fromJson(reader)
                7 -> plot = nullableStringAdapter.fromJson(reader)

                // For duration_secs, duration and movie_image a JSON null throws unexpectedNull
                // here, while a missing key is caught later by missingProperty.
                8 -> duration_secs = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("duration_secs", "duration_secs",
                        reader)

                9 -> duration = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("duration", "duration", reader)

                10 -> rating = nullableStringAdapter.fromJson(reader)
                11 -> added = nullableStringAdapter.fromJson(reader)
                12 -> movie_image = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("movie_image", "movie_image",
                        reader)

                13 -> {
                    category_id = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffdfff.toInt()
                }
                14 -> extension = nullableStringAdapter.fromJson(reader)
                15 -> {
                    tmdb_id = nullableAnyAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffff7fff.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xffff5fe5 is -1 with bits 1, 3, 4, 13 and 15 cleared, so equality means all five
        // defaulted keys appeared. Example: if only tmdb_id is absent, bit 15 stays set, the mask
        // is 0xffffdfe5 and the reflective branch runs instead.
        if (mask0 == 0xffff5fe5.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return ConvertMovieStream(
                stream_id = stream_id,
                name = name,
                cover_big = cover_big,
                releaseDate = releaseDate,
                backdrop_path = backdrop_path as List<String>,
                episode_run_time = episode_run_time,
                director = director,
                plot = plot,
                duration_secs = duration_secs ?: throw Util.missingProperty("duration_secs", "duration_secs", reader),
                duration = duration ?: throw Util.missingProperty("duration", "duration", reader),
                rating = rating,
                added = added,
                movie_image = movie_image ?: throw Util.missingProperty("movie_image", "movie_image", reader),
                category_id = category_id,
                extension = extension,
                tmdb_id = tmdb_id
            )
        } else {
            // The parameter list must match the generated defaults constructor exactly: the
            // sixteen property types (Long as primitive long), then the int mask and the marker
            // type. Any change to ConvertMovieStream's parameters must be mirrored here.
            @Suppress("UNCHECKED_CAST") // Constructor is correct
            val localConstructor = this.constructorRef ?:
                    ConvertMovieStream::class.java.getDeclaredConstructor(Int::class.javaObjectType, String::class.java,
                    String::class.java, String::class.java, List::class.java, String::class.java, String::class.java,
                    String::class.java, Long::class.java, String::class.java, String::class.java, String::class.java,
                    String::class.java, String::class.java, String::class.java, Any::class.java, Integer.TYPE,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // Set bits in mask0 tell the constructor which parameters to replace with their
            // declared defaults. Required values are still checked before the call, and the
            // trailing null fills the marker slot.
            return localConstructor.newInstance(
                stream_id,
                name,
                cover_big,
                releaseDate,
                backdrop_path,
                episode_run_time,
                director,
                plot,
                duration_secs ?: throw Util.missingProperty("duration_secs", "duration_secs", reader),
                duration ?: throw Util.missingProperty("duration", "duration", reader),
                rating,
                added,
                movie_image ?: throw Util.missingProperty("movie_image", "movie_image", reader),
                category_id,
                extension,
                tmdb_id,
                mask0,
                null
            )
        }
    }

    /**
     * Every key is written, including null-valued ones; whether a null pair actually appears in
     * the output depends on the writer's serializeNulls setting.
     */
    override fun toJson(writer: JsonWriter, value_: ConvertMovieStream?) {
        // This adapter only handles a non-null value, so a nullable value must go through
        // nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("stream_id")
        nullableIntAdapter.toJson(writer, value_.stream_id)
        writer.name("name")
        nullableStringAdapter.toJson(writer, value_.name)
        writer.name("cover_big")
        nullableStringAdapter.toJson(writer, value_.cover_big)
        writer.name("releasedate")
        nullableStringAdapter.toJson(writer, value_.releaseDate)
        writer.name("backdrop_path")
        listOfStringAdapter.toJson(writer, value_.backdrop_path)
        writer.name("episode_run_time")
        nullableStringAdapter.toJson(writer, value_.episode_run_time)
        writer.name("director")
        nullableStringAdapter.toJson(writer, value_.director)
        writer.name("plot")
        nullableStringAdapter.toJson(writer, value_.plot)
        writer.name("duration_secs")
        longAdapter.toJson(writer, value_.duration_secs)
        writer.name("duration")
        stringAdapter.toJson(writer, value_.duration)
        writer.name("rating")
        nullableStringAdapter.toJson(writer, value_.rating)
        writer.name("added")
        nullableStringAdapter.toJson(writer, value_.added)
        writer.name("movie_image")
        stringAdapter.toJson(writer, value_.movie_image)
        writer.name("category_id")
        nullableStringAdapter.toJson(writer, value_.category_id)
        writer.name("container_extension")
        nullableStringAdapter.toJson(writer, value_.extension)
        writer.name("tmdb_id")
        nullableAnyAdapter.toJson(writer, value_.tmdb_id)
        writer.endObject()
    }
}
