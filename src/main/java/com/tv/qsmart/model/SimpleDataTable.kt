package com.tv.qsmart.model

import j4.b_2

/**
 * An absent list stays null, which is distinct from an empty list.
 */
data class SimpleDataTable(
    @b_2("epg_listings")
    val epg_listings: List<EpgData>? = null,
)
