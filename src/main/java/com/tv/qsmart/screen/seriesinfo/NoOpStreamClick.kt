/*
 * A stream click handler that ignores the clicked SeriesStream and does nothing.
 */
package com.tv.qsmart.screen.seriesinfo

import com.tv.qsmart.model.SeriesStream

internal val noOpOnStreamClick: (SeriesStream) -> Unit = {}
