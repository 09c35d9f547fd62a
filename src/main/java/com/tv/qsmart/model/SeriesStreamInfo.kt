package com.tv.qsmart.model

import com.squareup.moshi.JsonClass

/**
 * get_series_info as StreamFactoryAdapter builds it: the series info and its seasons' episodes.
 */
@JsonClass(generateAdapter = true)
data class SeriesStreamInfo(
    val info: ConvertSeriesStream?,
    val episodeList: List<EpisodeMeta>?
)
