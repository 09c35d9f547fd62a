/*
 * Pairs a date string with the EPG entries listed under it.
 */
package com.tv.qsmart.model

data class EpgTimeArchive(
    val date : String,
    val listOfEpgData : ArrayList<EpgData>
)
