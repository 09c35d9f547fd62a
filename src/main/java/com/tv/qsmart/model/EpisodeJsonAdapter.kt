/*
 * Converts between JSON objects and Episode instances for Moshi, reading and writing six keys
 * through a shared String adapter plus nested EpisodeInfo and Float adapters. fromJson walks the
 * object once, keeping the last value seen for each key and a bitmask of which defaultable
 * parameters were absent. At the end it calls the plain constructor, or, when progress was
 * missing, a cached reflective constructor that applies Episode's own defaults. toJson writes
 * every key in one fixed order.
 */
package com.tv.qsmart.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class EpisodeJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<Episode>() {
    /**
     * Indices returned by selectName follow this order, so id is 0 and progress is 5; the when
     * branches in fromJson depend on it.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id",
            "episode_num",
            "title",
            "container_extension",
            "info",
            "progress")

    /**
     * One adapter instance serves all four String fields.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "id")

    private val episodeInfoAdapter: JsonAdapter<EpisodeInfo> =
            moshi.adapter(EpisodeInfo::class.java, emptySet(), "info")

    private val floatAdapter: JsonAdapter<Float> = moshi.adapter(Float::class.javaPrimitiveType,
        emptySet(), "progress")

    /**
     * Looked up on the first payload that lacks progress and then reused; Volatile makes the
     * stored reference visible to other threads, and a race only repeats the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<Episode>? = null

    /**
     * Capacity 29 is the exact length of GeneratedJsonAdapter(Episode): 21 plus 7 plus 1.
     */
    override fun toString(): String = buildString(29) {
        append("GeneratedJsonAdapter(")
        append("Episode")
        append(')')
    }

    override fun fromJson(reader: JsonReader): Episode {
        var id: String? = null
        var episode_num: String? = null
        var title: String? = null
        var container_extension: String? = null
        var info: EpisodeInfo? = null
        var progress: Float = 0F
        // All bits start set, meaning every defaultable parameter takes its default; reading
        // progress clears bit 5 (0x20), so a full payload leaves 0xFFFFFFDF, which equals
        // 0x20.inv().
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                -1 -> {
                    // Unknown keys are consumed and ignored, so extra fields in the payload do not
                    // fail parsing.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A key present with a JSON null throws instead of falling back; a key
                    // repeated in one object simply overwrites the earlier value.
                    id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id",
                            reader)
                }
                1 -> {
                    episode_num = stringAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("episode_num",
                            "episode_num", reader)
                }
                2 -> {
                    title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title",
                            "title", reader)
                }
                3 -> {
                    container_extension = stringAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("container_extension","container_extension", reader)
                }
                4 -> {
                    info = episodeInfoAdapter.fromJson(reader) ?: throw Util.unexpectedNull("info",
                            "info", reader)
                }
                5 -> {
                    val progressValue = floatAdapter.fromJson(reader) ?: throw Util.unexpectedNull("progress",
                        "progress", reader)
                    progress = progressValue
                    // progress was present, so its default is not needed
                    mask0 = mask0 and 0x20.inv()
                }
            }
        }
        reader.endObject()
        // True only when progress was read, so every argument is known and no defaults are needed;
        // required fields still throw if absent.
        if (mask0 == 0x20.inv()) {
            return Episode(
                    id = id ?: throw Util.missingProperty("id", "id", reader),
                    episode_num = episode_num ?: throw Util.missingProperty("episode_num",
                            "episode_num", reader),
                    title = title ?: throw Util.missingProperty("title", "title", reader),
                    container_extension = container_extension ?:
                    throw Util.missingProperty("container_extension","container_extension", reader),
                    info = info ?: throw Util.missingProperty("info", "info", reader),
                    progress = progress,
            )
        }
        // The default-argument constructor fills in the values that were absent
        val localConstructor: Constructor<Episode> = this.constructorRef ?:
                Episode::class.java.getDeclaredConstructor(String::class.java, String::class.java,
                        String::class.java, String::class.java, EpisodeInfo::class.java,
                        Float::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
        // In the bitmask, a set bit tells the synthetic constructor to ignore the passed value
        // (here the 0F placeholder for progress) and use the declared default; the final null
        // fills the marker parameter that identifies this constructor signature.
        return localConstructor.newInstance(
                id ?: throw Util.missingProperty("id", "id", reader),
                episode_num ?: throw Util.missingProperty("episode_num", "episode_num", reader),
                title ?: throw Util.missingProperty("title", "title", reader),
                container_extension ?:
                throw Util.missingProperty("container_extension", "container_extension", reader),
                info ?: throw Util.missingProperty("info", "info", reader),
                progress,
                mask0,
                null,
        )
    }

    override fun toJson(writer: JsonWriter, value: Episode?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every property is written, progress included, so output read back through fromJson takes
        // the plain constructor path.
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value.id)
        writer.name("episode_num")
        stringAdapter.toJson(writer, value.episode_num)
        writer.name("title")
        stringAdapter.toJson(writer, value.title)
        writer.name("container_extension")
        stringAdapter.toJson(writer, value.container_extension)
        writer.name("info")
        episodeInfoAdapter.toJson(writer, value.info)
        writer.name("progress")
        floatAdapter.toJson(writer, value.progress)
        writer.endObject()
    }
}
