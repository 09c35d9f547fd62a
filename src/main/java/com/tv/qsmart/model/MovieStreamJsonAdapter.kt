/*
 * Converts MovieStream objects to and from JSON objects with Moshi. fromJson matches each key
 * against the options table and reads values into locals. It then builds the object with the
 * primary constructor, or, when any defaulted parameter was absent, with a defaults constructor
 * found by reflection and cached in constructorRef. Portal and state fields are assigned after
 * construction, and only for keys the JSON held, so an absent key leaves the object's own value.
 * toJson writes every key back in a fixed order through the same member adapters.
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
 * JsonAdapter for [MovieStream]. Catalog fields go through the constructor; portal state
 * fields (is_favorite, progress, portalXxx) are applied afterwards, and only when present in the JSON.
 */
class MovieStreamJsonAdapter(moshi: Moshi) : JsonAdapter<MovieStream>() {

    @Volatile
    private var constructorRef: Constructor<MovieStream>? = null

    /**
     * Key order is the contract with fromJson. selectName returns a key's index in this list, so
     * index 0 is stream_id and 21 is progress. Reordering or inserting names without renumbering
     * the when branches would send values to the wrong fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "stream_id", "playlistId", "name", "stream_type", "stream_icon",
        "rating_5based", "category_id", "added", "tmdb_id",
        "is_favorite", "portalActors", "portalAge", "portalBackdrop",
        "portalCategoryName", "portalCmd", "portalDescription", "portalDirector",
        "portalGenres", "portalRuntime", "portalTmdbId", "portalYear", "progress"
    )

    /**
     * The third argument names the property in Moshi's error messages; this one instance serves
     * every Int field, including playlistId.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "stream_id")
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "name")
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(), "is_favorite")
    /**
     * Built for the boxed Integer type, so it can yield null for portalRuntime, unlike the
     * primitive intAdapter.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(), "portalRuntime")
    private val floatAdapter: JsonAdapter<Float> = moshi.adapter(Float::class.java, emptySet(), "progress")

    /**
     * Reads one JSON object, throws if stream_id is missing, and skips any key not listed in
     * options.
     */
    override fun fromJson(reader: JsonReader): MovieStream {
        // Primitive placeholder: when playlistId is absent its mask bit stays set, and the
        // defaults constructor ignores this 0.
        var playlistId: Int = 0
        reader.beginObject()
        // One bit per constructor parameter with a default value; a cleared bit means the value was read.
        var mask0 = -1
        // Nullable so a missing stream_id can be told apart from a read value; it has no mask bit,
        // so it must be present.
        var stream_id: Int? = null
        var name: String? = null
        var stream_type: String? = null
        var stream_icon: String? = null
        var rating_5based: String? = null
        var category_id: String? = null
        var added: String? = null
        var tmdb_id: String? = null

        // Portal state — only applied if present in JSON
        var is_favorite: Boolean? = null
        // Each Set flag separates an explicit JSON null, which overwrites the field, from an
        // absent key, which leaves the value MovieStream sets itself.
        var portalActors: String? = null
        var portalActorsSet = false
        var portalAge: String? = null
        var portalAgeSet = false
        var portalBackdrop: String? = null
        var portalBackdropSet = false
        var portalCategoryName: String? = null
        var portalCategoryNameSet = false
        var portalCmd: String? = null
        var portalCmdSet = false
        var portalDescription: String? = null
        var portalDescriptionSet = false
        var portalDirector: String? = null
        var portalDirectorSet = false
        var portalGenres: String? = null
        var portalGenresSet = false
        var portalRuntime: Int? = null
        var portalRuntimeSet = false
        var portalTmdbId: String? = null
        var portalTmdbIdSet = false
        var portalYear: String? = null
        var portalYearSet = false
        var progress: Float? = null

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> stream_id     = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("stream_id", "stream_id", reader)
                1 -> {
                    playlistId = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("playlistId", "playlistId", reader)
                    // Clears bit 1 because playlistId is constructor parameter index 1; name,
                    // added and tmdb_id clear bits 2, 7 and 8 the same way.
                    mask0 = mask0 and 0x2.inv()
                }
                2 -> {
                    name = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x4.inv()
                }
                // stream_type, stream_icon, rating_5based and category_id clear no bit, so when
                // absent they reach the constructor as null.
                3 -> stream_type   = nullableStringAdapter.fromJson(reader)
                4 -> stream_icon   = nullableStringAdapter.fromJson(reader)
                5 -> rating_5based = nullableStringAdapter.fromJson(reader)
                6 -> category_id   = nullableStringAdapter.fromJson(reader)
                7 -> {
                    added = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x80.inv()
                }
                8 -> {
                    tmdb_id = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x100.inv()
                }
                9 -> is_favorite   = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("is_favorite", "is_favorite", reader)
                10 -> {
                    portalActors = nullableStringAdapter.fromJson(reader)
                    portalActorsSet = true
                }
                11 -> {
                    portalAge = nullableStringAdapter.fromJson(reader)
                    portalAgeSet = true
                }
                12 -> {
                    portalBackdrop = nullableStringAdapter.fromJson(reader)
                    portalBackdropSet = true
                }
                13 -> {
                    portalCategoryName = nullableStringAdapter.fromJson(reader)
                    portalCategoryNameSet = true
                }
                14 -> {
                    portalCmd = nullableStringAdapter.fromJson(reader)
                    portalCmdSet = true
                }
                15 -> {
                    portalDescription = nullableStringAdapter.fromJson(reader)
                    portalDescriptionSet = true
                }
                16 -> {
                    portalDirector = nullableStringAdapter.fromJson(reader)
                    portalDirectorSet = true
                }
                17 -> {
                    portalGenres = nullableStringAdapter.fromJson(reader)
                    portalGenresSet = true
                }
                18 -> {
                    portalRuntime = nullableIntAdapter.fromJson(reader)
                    portalRuntimeSet = true
                }
                19 -> {
                    portalTmdbId = nullableStringAdapter.fromJson(reader)
                    portalTmdbIdSet = true
                }
                20 -> {
                    portalYear = nullableStringAdapter.fromJson(reader)
                    portalYearSet = true
                }
                21 -> progress           = floatAdapter.fromJson(reader) ?: throw Util.unexpectedNull("progress", "progress", reader)
                -1 -> {
                    // Consumes both the unknown name and its value, so the reader stays aligned on
                    // the next entry.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        val obj: MovieStream
        // Clearing 0x2, 0x4, 0x80 and 0x100 from -1 gives -1 - 390 = -391, so this branch runs
        // only when playlistId, name, added and tmdb_id were all read.
        if (mask0 == -391) {
            // All defaulted parameters were present: call the primary constructor directly.
            obj = MovieStream(
                stream_id     = stream_id ?: throw Util.missingProperty("stream_id", "stream_id", reader),
                playlistId    = playlistId,
                name          = name,
                stream_type   = stream_type,
                stream_icon   = stream_icon,
                rating_5based = rating_5based,
                category_id   = category_id,
                added         = added,
                tmdb_id       = tmdb_id
            )
        } else {
            // Use the synthetic defaults constructor so missing parameters get their default values.
            val localConstructor: Constructor<MovieStream> = this.constructorRef
                ?: MovieStream::class.java.getDeclaredConstructor(
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { this.constructorRef = it }
            // Kotlin's synthetic constructor takes the mask after the regular arguments and uses
            // the default for each parameter whose bit is still set; the trailing marker argument
            // is null. For example, JSON without added leaves bit 7 set, so added gets its
            // default.
            obj = localConstructor.newInstance(
                stream_id ?: throw Util.missingProperty("stream_id", "stream_id", reader),
                playlistId,
                name,
                stream_type,
                stream_icon,
                rating_5based,
                category_id,
                added,
                tmdb_id,
                mask0,
                null
            )
        }
        // A null local means is_favorite was absent, so the constructor's value is kept; progress
        // at the end follows the same rule.
        obj.is_favorite = is_favorite ?: obj.is_favorite
        // Assigned only once the object exists, because these fields are not constructor
        // parameters; a flag set by a JSON null assigns null.
        if (portalActorsSet) obj.portalActors = portalActors
        if (portalAgeSet) obj.portalAge = portalAge
        if (portalBackdropSet) obj.portalBackdrop = portalBackdrop
        if (portalCategoryNameSet) obj.portalCategoryName = portalCategoryName
        if (portalCmdSet) obj.portalCmd = portalCmd
        if (portalDescriptionSet) obj.portalDescription = portalDescription
        if (portalDirectorSet) obj.portalDirector = portalDirector
        if (portalGenresSet) obj.portalGenres = portalGenres
        if (portalRuntimeSet) obj.portalRuntime = portalRuntime
        if (portalTmdbIdSet) obj.portalTmdbId = portalTmdbId
        if (portalYearSet) obj.portalYear = portalYear
        obj.progress = progress ?: obj.progress
        return obj
    }

    /**
     * Writes every property under the same keys fromJson reads, so the output can be read back.
     * Whether null values appear depends on the writer's serializeNulls setting.
     */
    override fun toJson(writer: JsonWriter, value: MovieStream?) {
        if (value == null) {
            // A null value is rejected instead of being written as JSON null; wrapping the adapter
            // with nullSafe() handles null before this method runs.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("stream_id");     intAdapter.toJson(writer, value.stream_id)
        writer.name("playlistId");    intAdapter.toJson(writer, value.playlistId)
        writer.name("name");          nullableStringAdapter.toJson(writer, value.name)
        writer.name("stream_type");   nullableStringAdapter.toJson(writer, value.stream_type)
        writer.name("stream_icon");   nullableStringAdapter.toJson(writer, value.stream_icon)
        writer.name("rating_5based"); nullableStringAdapter.toJson(writer, value.rating_5based)
        writer.name("category_id");   nullableStringAdapter.toJson(writer, value.category_id)
        writer.name("added");         nullableStringAdapter.toJson(writer, value.added)
        writer.name("tmdb_id");       nullableStringAdapter.toJson(writer, value.tmdb_id)
        // is_favorite and progress are written with the same primitive adapters fromJson uses to
        // read them.
        writer.name("is_favorite");   booleanAdapter.toJson(writer, value.is_favorite)
        writer.name("portalActors");       nullableStringAdapter.toJson(writer, value.portalActors)
        writer.name("portalAge");          nullableStringAdapter.toJson(writer, value.portalAge)
        writer.name("portalBackdrop");     nullableStringAdapter.toJson(writer, value.portalBackdrop)
        writer.name("portalCategoryName"); nullableStringAdapter.toJson(writer, value.portalCategoryName)
        writer.name("portalCmd");          nullableStringAdapter.toJson(writer, value.portalCmd)
        writer.name("portalDescription");  nullableStringAdapter.toJson(writer, value.portalDescription)
        writer.name("portalDirector");     nullableStringAdapter.toJson(writer, value.portalDirector)
        writer.name("portalGenres");       nullableStringAdapter.toJson(writer, value.portalGenres)
        writer.name("portalRuntime");      nullableIntAdapter.toJson(writer, value.portalRuntime)
        writer.name("portalTmdbId");       nullableStringAdapter.toJson(writer, value.portalTmdbId)
        writer.name("portalYear");         nullableStringAdapter.toJson(writer, value.portalYear)
        writer.name("progress");           floatAdapter.toJson(writer, value.progress)
        writer.endObject()
    }

    /**
     * The capacity 33 is the exact length of GeneratedJsonAdapter(MovieStream).
     */
    override fun toString(): String =
        buildString(33) { append("GeneratedJsonAdapter(").append("MovieStream").append(')') }
}
