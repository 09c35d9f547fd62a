package com.tv.qsmart.convertor

import com.squareup.moshi.FromJson
import com.squareup.moshi.Moshi
import com.tv.qsmart.model.ConvertMovieStream
import com.tv.qsmart.model.MovieData
import com.tv.qsmart.model.MovieStreamInfo
import org.json.JSONObject
import javax.inject.Inject

/**
 * Moshi Json Adapter for Converting Any Movie Stream to MovieStream
 *
 * @param moshiBuilder an instance of Moshi.Builder
 */
class MovieStreamFactoryAdapter @Inject constructor(moshiBuilder: Moshi.Builder) {

    private val movieData = "movie_data"
    private val streamId = "stream_id"
    private val categoryId = "category_id"
    private val info = "info"
    private val containerExtension = "container_extension"

    /**
     * Lazy initialization of moshi from the moshi builder.
     */
    private val moshi: Moshi by lazy {
        moshiBuilder.build()
    }

    /**
     * Here we parse the object manually and then assign it to a MovieStreamInfo object.
     *
     * @param value the api response to be parse as MovieStreamInfo
     *
     * @return MovieStreamInfo
     *
     * @see MovieStreamInfo
     */
    @FromJson
    fun fromJson(value: Any?): MovieStreamInfo? {
        // Returns null for null or non-map input; a missing or non-map "info" throws at the cast
        // instead.
        value ?: return null
        if (value !is Map<*,*>)
            return null
        val inputJson = JSONObject(value[info] as Map<*,*>)
        // Values from movie_data overwrite stream_id, category_id and container_extension taken
        // from info.
        if(value.containsKey(movieData)) {
            val localValue = JSONObject(value[movieData] as Map<*,*>)
            inputJson.put(streamId, localValue.getInt(streamId))
            inputJson.put(categoryId, localValue.getString(categoryId))
            inputJson.put(containerExtension, localValue.getString(containerExtension))
            // An existing info tmdb_id wins; otherwise movie_data's tmdb_id is used, then its
            // tmdb.
            if(localValue.has("tmdb_id") && !inputJson.has("tmdb_id")) {
                inputJson.put("tmdb_id", localValue.getString("tmdb_id"))
            } else if(localValue.has("tmdb") && !inputJson.has("tmdb_id")) {
                inputJson.put("tmdb_id", localValue.getString("tmdb"))
            }
        }
        // Both halves are re-serialised to JSON strings and parsed by Moshi; movie_data is read
        // again here for MovieData.
        return MovieStreamInfo(
            moshi.adapter(ConvertMovieStream::class.java).fromJson(inputJson.toString()),
            (value[movieData] as Map<*,*>?)?.let { moshi.adapter(MovieData::class.java).fromJson(JSONObject(it).toString()) }
        )
    }
}
