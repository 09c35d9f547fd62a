package app.common

import com.tv.qsmart.model.LiveStream
import com.tv.qsmart.model.SeriesStream

/**
 * Hands a screen's whole list to the screen it opens (series grid to the details row, portal
 * channels to the full-screen player); an Intent extra could not carry a list that large.
 */
object ViewBindings {
    var seriesStreams: Array<SeriesStream>? = null
    var liveStreams: Array<LiveStream>? = null
}
