/*
 * Kind 0 reselects the current series through selectCurrentSeries(true, null); any other kind
 * scrolls to the selected trailer.
 */
package app.di

import com.tv.qsmart.screen.seriesinfo.PortalSeriesInfo

internal class PortalRefreshRunnable(private val seriesInfo: PortalSeriesInfo,
    private val kind: Int
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> seriesInfo.selectCurrentSeries(true, null)
            else -> seriesInfo.scrollToSelectedTrailer()
        }
    }
}
