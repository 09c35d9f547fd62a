package com.tv.qsmart.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

/**
 * Both keys may be absent or null. The server's shape is read by StreamFactoryAdapter; this adapter is
 * the plain field form Moshi needs beside it.
 */
class SeriesStreamInfoJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<SeriesStreamInfo>() {
    private val options: JsonReader.Options = JsonReader.Options.of("info", "episodeList")

    private val nullableConvertSeriesStreamAdapter: JsonAdapter<ConvertSeriesStream?> = moshi.adapter(ConvertSeriesStream::class.java, emptySet(), "info")

    private val nullableListOfEpisodeMetaAdapter: JsonAdapter<List<EpisodeMeta>?> = moshi.adapter(Types.newParameterizedType(List::class.java, EpisodeMeta::class.java), emptySet(), "episodeList")

    override fun toString(): String = buildString(38) {
        append("GeneratedJsonAdapter(")
        append("SeriesStreamInfo")
        append(')')
    }

    override fun fromJson(reader: JsonReader): SeriesStreamInfo {
        var info: ConvertSeriesStream? = null
        var episodeList: List<EpisodeMeta>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> info = nullableConvertSeriesStreamAdapter.fromJson(reader)
                1 -> episodeList = nullableListOfEpisodeMetaAdapter.fromJson(reader)
            }
        }
        reader.endObject()
        return SeriesStreamInfo(info = info, episodeList = episodeList)
    }

    override fun toJson(writer: JsonWriter, value_: SeriesStreamInfo?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("info")
        nullableConvertSeriesStreamAdapter.toJson(writer, value_.info)
        writer.name("episodeList")
        nullableListOfEpisodeMetaAdapter.toJson(writer, value_.episodeList)
        writer.endObject()
    }
}
