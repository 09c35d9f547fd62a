/*
 * Holds one required movie name; Moshi generates its adapter, and it is Serializable.
 */
package com.tv.qsmart.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
data class MovieData(
    @Json(name = "name")
    val name: String,
) : Serializable
