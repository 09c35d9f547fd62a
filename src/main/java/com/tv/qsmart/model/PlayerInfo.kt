/*
 * Pairs a required Userinfo from "user_info" with an optional ServerInfo from "server_info".
 */
package com.tv.qsmart.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PlayerInfo constructor(
    @field:Json(name = "user_info")
    val userInfo: Userinfo,
    @field:Json(name = "server_info")
    val serverInfo: ServerInfo?
)
