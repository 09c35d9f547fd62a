/*
 * Converts between JSON objects and EpisodeMeta for Moshi, delegating the id to a String adapter
 * and the episodeList array to a List adapter that Moshi builds from whatever adapter it provides
 * for Episode. Both keys are required: fromJson throws when either is absent or null, and because
 * no parameter is defaultable it goes straight to the constructor. toJson writes both keys, id
 * first.
 */
package com.tv.qsmart.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class EpisodeMetaJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<EpisodeMeta>() {
    private val options: JsonReader.Options = JsonReader.Options.of("id",
            "episodeList")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "id")

    /**
     * Built from a parameterized List<Episode> type so that the element type reaches Moshi at
     * runtime despite generic erasure.
     */
    private val listOfNullableEpisodeAdapter: JsonAdapter<List<Episode>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, Episode::class.java),
                    emptySet(), "episodeList")

    /**
     * 33 is the exact length of GeneratedJsonAdapter(EpisodeMeta).
     */
    override fun toString(): String = buildString(33) {
        append("GeneratedJsonAdapter(")
        append("EpisodeMeta")
        append(')')
    }

    override fun fromJson(reader: JsonReader): EpisodeMeta {
        var id: String? = null
        var episodeList: List<Episode>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                -1 -> {
                    // Keys other than id and episodeList are skipped along with their values.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id",
                            reader)
                }
                1 -> {
                    episodeList = listOfNullableEpisodeAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("episodeList", "episodeList", reader)
                }
            }
        }
        reader.endObject()
        return EpisodeMeta(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                episodeList = episodeList ?: throw Util.missingProperty("episodeList",
                        "episodeList", reader),
        )
    }

    override fun toJson(writer: JsonWriter, value: EpisodeMeta?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value.id)
        writer.name("episodeList")
        listOfNullableEpisodeAdapter.toJson(writer, value.episodeList)
        writer.endObject()
    }
}
