package com.tv.qsmart.convertor

import com.squareup.moshi.FromJson
import com.squareup.moshi.Moshi
import com.tv.qsmart.model.ConvertSeriesStream
import com.tv.qsmart.model.SeriesStream
import org.json.JSONArray
import org.json.JSONObject
import javax.inject.Inject

/**
 * Moshi adapter that turns one raw series map into SeriesStream, normalising backdrop_path and
 * tmdb_id first.
 */
class SeriesStreamFactoryAdapter @Inject constructor(moshiBuilder: Moshi.Builder) {

    /**
     * Lazy initialization of moshi from the moshi builder.
     */
    private val moshi: Moshi by lazy {
        moshiBuilder.build()
    }

    /**
     * Here we parse the object manually and then assign it to a SeriesStream object.
     *
     * @param value the api response to be parse as SeriesStream
     *
     * @return SeriesStream
     *
     * @see SeriesStream
     */
    @FromJson
    fun fromJson(value: Any?): SeriesStream? {
        value ?: return null
        if (value !is Map<*, *>)
            return null

        // Create a JSONObject from the input value
        val inputJson = JSONObject(value)

        // Check if backdrop_path exists and is an array
        val backdropPathValue = inputJson.opt("backdrop_path") // Use opt to avoid exceptions
        // An array backdrop_path is reduced to its first entry; an empty array puts null, which
        // removes the key.
        if (backdropPathValue is JSONArray) { // Check if it's a JSON array
            // Get the first element if the array isn't empty, otherwise null
            val firstBackdropPath = if (backdropPathValue.length() > 0) {
                backdropPathValue.optString(0)
            } else {
                null
            }
            inputJson.put("backdrop_path", firstBackdropPath)
        }
        val stream = moshi.adapter(ConvertSeriesStream::class.java).fromJson(inputJson.toString())
        val s = stream?.let {
            // optString gives "" for a missing key and "null" for JSON null, so both count as
            // absent.
            val tmdbRaw = inputJson.optString("tmdb_id")
            val cleanTmdb = when {
                tmdbRaw.isNullOrEmpty() || tmdbRaw == "null" -> null
                else -> tmdbRaw
            }
            // When tmdb_id is absent, tmdb is used with the same empty and "null" rules.
            val finalTmdbId = cleanTmdb ?: run {
                val tmdbFallbackRaw = inputJson.optString("tmdb")
                when {
                    tmdbFallbackRaw.isNullOrEmpty() || tmdbFallbackRaw == "null" -> null
                    else -> tmdbFallbackRaw
                }
            }

            // series_id must be non-null or this throws; the second argument is always 0.
            SeriesStream(
                it.series_id!!,
                0,
                it.name,
                it.cover,
                it.plot,
                it.cast,
                it.director,
                it.genre,
                it.added,
                it.last_modified,
                it.releaseDate,
                it.rating,
                it.episode_run_time,
                it.category_id,
                finalTmdbId
            )
        }
        // Null when Moshi yields no ConvertSeriesStream.
        return s
    }
}
