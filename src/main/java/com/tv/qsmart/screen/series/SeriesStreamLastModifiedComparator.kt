/*
 * Compares series streams so that a larger last_modified number comes first, and a missing or
 * non-numeric value is taken as 0.
 */
package com.tv.qsmart.screen.series

import com.tv.qsmart.model.SeriesStream

class SeriesStreamLastModifiedComparator : Comparator<SeriesStream> {
    override fun compare(o1: SeriesStream, o2: SeriesStream): Int {
        return (o2.last_modified?.toLongOrNull() ?: 0L)
            .compareTo(o1.last_modified?.toLongOrNull() ?: 0L)
    }
}
