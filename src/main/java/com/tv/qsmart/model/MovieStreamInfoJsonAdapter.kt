package com.tv.qsmart.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

/**
 * Both keys may be absent or null. The server's shape is read by MovieStreamFactoryAdapter; this adapter is
 * the plain field form Moshi needs beside it.
 */
class MovieStreamInfoJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<MovieStreamInfo>() {
    private val options: JsonReader.Options = JsonReader.Options.of("info", "movieData")

    private val nullableConvertMovieStreamAdapter: JsonAdapter<ConvertMovieStream?> = moshi.adapter(ConvertMovieStream::class.java, emptySet(), "info")

    private val nullableMovieDataAdapter: JsonAdapter<MovieData?> = moshi.adapter(MovieData::class.java, emptySet(), "movieData")

    override fun toString(): String = buildString(37) {
        append("GeneratedJsonAdapter(")
        append("MovieStreamInfo")
        append(')')
    }

    override fun fromJson(reader: JsonReader): MovieStreamInfo {
        var info: ConvertMovieStream? = null
        var movieData: MovieData? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> info = nullableConvertMovieStreamAdapter.fromJson(reader)
                1 -> movieData = nullableMovieDataAdapter.fromJson(reader)
            }
        }
        reader.endObject()
        return MovieStreamInfo(info = info, movieData = movieData)
    }

    override fun toJson(writer: JsonWriter, value_: MovieStreamInfo?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("info")
        nullableConvertMovieStreamAdapter.toJson(writer, value_.info)
        writer.name("movieData")
        nullableMovieDataAdapter.toJson(writer, value_.movieData)
        writer.endObject()
    }
}
