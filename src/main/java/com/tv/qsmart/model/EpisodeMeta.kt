/*
 * Serializable pairing of an id with its episodes, with a generated Moshi adapter.
 */
package com.tv.qsmart.model

import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
data class EpisodeMeta (
    val id: String,
    val episodeList: List<Episode>
) : Serializable
