/*
 * Pairs a setting's name with an Int icon value.
 */
package com.tv.qsmart.model

data class SettingDetail(
    val name: String,
    val icon: Int,
)
