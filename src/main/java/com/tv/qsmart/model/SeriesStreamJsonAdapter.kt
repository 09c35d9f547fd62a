/*
 * Reads and writes SeriesStream objects as JSON through Moshi, mapping seventeen keys to fields.
 * fromJson gathers each key into a local and records in a bit mask which defaulted constructor
 * parameters were present. It then builds the object with the normal constructor when all of them
 * were present, and otherwise with a default-argument constructor found by reflection and cached
 * in constructorRef. is_favorite and portalCategoryName are set after construction, so when their
 * keys are absent the object keeps its own values. toJson writes every key back in a fixed order
 * through the same shared adapters.
 */
package com.tv.qsmart.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class SeriesStreamJsonAdapter(
    moshi: Moshi
) : JsonAdapter<SeriesStream>() {
    /**
     * The order of these keys fixes the indexes that selectName returns in fromJson, so adding or
     * reordering a key means renumbering the branches of the when.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("series_id",
        "playlistId", "name", "cover", "plot", "cast", "director", "genre", "added",
        "last_modified", "releaseDate", "rating", "episode_run_time", "category_id",
        "tmdb_id", "is_favorite", "portalCategoryName")

    /**
     * One Int adapter serves both series_id and playlistId, and the nullable String adapter below
     * serves all thirteen string keys.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
        "series_id")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "name")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
        emptySet(), "is_favorite")

    /**
     * After the first lookup, the default-argument constructor is kept here so later calls skip
     * reflection; Volatile makes the stored reference visible across threads.
     */
    @Volatile
    private var constructorRef: Constructor<SeriesStream>? = null

    override fun toString(): String = buildString(34) {
        append("GeneratedJsonAdapter(").append("SeriesStream").append(')')
    }

    override fun fromJson(reader: JsonReader): SeriesStream {
        var seriesId: Int? = null
        // Starts at 0 only so the slot is non-null; when playlistId is absent its mask bit stays
        // set, and the default-argument constructor ignores this value.
        var playlistId: Int? = 0
        var name: String? = null
        var cover: String? = null
        var plot: String? = null
        var cast: String? = null
        var director: String? = null
        var genre: String? = null
        var added: String? = null
        var lastModified: String? = null
        var releaseDate: String? = null
        var rating: String? = null
        var episodeRunTime: String? = null
        var categoryId: String? = null
        var tmdbId: String? = null
        var isFavorite: Boolean? = null
        var portalCategoryName: String? = null
        // Each bit of mask0 starts set, meaning "use the default"; bit n is cleared when
        // constructor parameter n arrives, and only bits 1, 2, 10 and 14 are ever cleared.
        var mask0 = -1
        var mask1 = 0
        reader.beginObject()
        // Keys may come in any order, a repeated key overwrites the earlier value, and unknown
        // keys are skipped together with their values.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // A JSON null here throws unexpectedNull; a missing series_id throws
                // missingProperty when the object is built.
                0 -> seriesId = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("series_id", "series_id", reader)
                1 -> {
                    playlistId = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("playlistId", "playlistId", reader)
                    mask0 = mask0 and 0xFFFFFFFD.toInt()
                }
                2 -> {
                    name = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFFFFFFB.toInt()
                }
                3 -> cover = nullableStringAdapter.fromJson(reader)
                4 -> plot = nullableStringAdapter.fromJson(reader)
                5 -> cast = nullableStringAdapter.fromJson(reader)
                6 -> director = nullableStringAdapter.fromJson(reader)
                7 -> genre = nullableStringAdapter.fromJson(reader)
                8 -> added = nullableStringAdapter.fromJson(reader)
                9 -> lastModified = nullableStringAdapter.fromJson(reader)
                10 -> {
                    releaseDate = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFFFFBFF.toInt()
                }
                11 -> rating = nullableStringAdapter.fromJson(reader)
                12 -> episodeRunTime = nullableStringAdapter.fromJson(reader)
                13 -> categoryId = nullableStringAdapter.fromJson(reader)
                14 -> {
                    tmdbId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFFFBFFF.toInt()
                }
                // A JSON null is rejected, but an absent key is allowed and leaves the value the
                // constructed object already has.
                15 -> isFavorite = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("is_favorite", "is_favorite", reader)
                16 -> {
                    portalCategoryName = nullableStringAdapter.fromJson(reader)
                    // This records that the key was present, not its value, so an explicit JSON
                    // null still overwrites portalCategoryName after construction.
                    mask1 = mask1 or 0x1
                }
            }
        }
        reader.endObject()
        // 0xFFFFBBF9 is all ones with bits 1, 2, 10 and 14 cleared; if only tmdb_id is missing,
        // bit 14 stays set, mask0 is 0xFFFFFBF9, and the reflective branch runs.
        return if (mask0 == 0xFFFFBBF9.toInt()) {
            SeriesStream(
                series_id = seriesId ?: throw Util.missingProperty("series_id", "series_id",
                    reader),
                playlistId = playlistId!!,
                name = name,
                cover = cover,
                plot = plot,
                cast = cast,
                director = director,
                genre = genre,
                added = added,
                last_modified = lastModified,
                releaseDate = releaseDate,
                rating = rating,
                episode_run_time = episodeRunTime,
                category_id = categoryId,
                tmdb_id = tmdbId,
        ).apply {
            // is_favorite is not passed to the constructor, so it is assigned afterwards.
            this.is_favorite = isFavorite ?: this.is_favorite
            if (mask1 and 0x1 != 0x0) this.portalCategoryName = portalCategoryName
        }
        } else {
            // These parameter types must match SeriesStream's constructor: the fifteen values,
            // then the Int mask and the marker; a change to that constructor has to be made here
            // and in newInstance as well.
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<SeriesStream> = constructorRef ?:
            SeriesStream::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType, String::class.java, String::class.java,
                String::class.java, String::class.java, String::class.java, String::class.java,
                String::class.java, String::class.java, String::class.java, String::class.java,
                String::class.java, String::class.java, String::class.java,
                Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                constructorRef = it
            }
            // mask0 tells the constructor which parameters take their defaults, and the trailing
            // null fills the marker slot.
            localConstructor.newInstance(
                seriesId ?: throw Util.missingProperty("series_id", "series_id", reader),
                playlistId, name, cover, plot, cast, director, genre, added, lastModified,
                releaseDate, rating, episodeRunTime, categoryId, tmdbId, mask0, null
            ).apply {
                this.is_favorite = isFavorite ?: this.is_favorite
                if (mask1 and 0x1 != 0x0) this.portalCategoryName = portalCategoryName
            }
        }
    }

    /**
     * A null object throws rather than writing JSON null, so nullable use needs nullSafe().
     */
    override fun toJson(writer: JsonWriter, value_: SeriesStream?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("series_id")
        intAdapter.toJson(writer, value_.series_id)
        writer.name("playlistId")
        intAdapter.toJson(writer, value_.playlistId)
        writer.name("name")
        nullableStringAdapter.toJson(writer, value_.name)
        writer.name("cover")
        nullableStringAdapter.toJson(writer, value_.cover)
        writer.name("plot")
        nullableStringAdapter.toJson(writer, value_.plot)
        writer.name("cast")
        nullableStringAdapter.toJson(writer, value_.cast)
        writer.name("director")
        nullableStringAdapter.toJson(writer, value_.director)
        writer.name("genre")
        nullableStringAdapter.toJson(writer, value_.genre)
        writer.name("added")
        nullableStringAdapter.toJson(writer, value_.added)
        writer.name("last_modified")
        nullableStringAdapter.toJson(writer, value_.last_modified)
        writer.name("releaseDate")
        nullableStringAdapter.toJson(writer, value_.releaseDate)
        writer.name("rating")
        nullableStringAdapter.toJson(writer, value_.rating)
        writer.name("episode_run_time")
        nullableStringAdapter.toJson(writer, value_.episode_run_time)
        writer.name("category_id")
        nullableStringAdapter.toJson(writer, value_.category_id)
        writer.name("tmdb_id")
        nullableStringAdapter.toJson(writer, value_.tmdb_id)
        writer.name("is_favorite")
        booleanAdapter.toJson(writer, value_.is_favorite)
        writer.name("portalCategoryName")
        nullableStringAdapter.toJson(writer, value_.portalCategoryName)
        writer.endObject()
    }
}
