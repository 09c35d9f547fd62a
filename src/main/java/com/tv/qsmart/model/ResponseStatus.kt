/*
 * Pairs an integer status with a payload of any type T, read from the JSON keys "status" and
 * "data" by a generated adapter.
 */
package com.tv.qsmart.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ResponseStatus<T>(
    @Json(name = "status") val status: Int,
    @Json(name = "data") val data: T
)
