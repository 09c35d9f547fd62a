/*
 * A series-stream click handler that ignores the stream it receives.
 */
package com.tv.qsmart.screen.seriesinfo

import com.tv.qsmart.model.SeriesStream

private object NoOpSeriesClick : Function1<SeriesStream, Unit> {
    override fun invoke(stream: SeriesStream) = Unit
}
