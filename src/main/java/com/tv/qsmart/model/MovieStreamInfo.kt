package com.tv.qsmart.model

import com.squareup.moshi.JsonClass

/**
 * get_vod_info as MovieStreamFactoryAdapter builds it: info with movie_data's ids, and movie_data.
 */
@JsonClass(generateAdapter = true)
data class MovieStreamInfo(
    val info: ConvertMovieStream?,
    val movieData: MovieData?
)
