/*
 * Kinds 0 and 1 focus the current SeriesInfo item; any other kind calls selectCurrentItem(true,
 * null).
 */
package app.di

import com.tv.qsmart.screen.seriesinfo.SeriesInfo

internal class SeriesRefreshRunnable(private val seriesInfo: SeriesInfo,
    private val kind: Int
) : Runnable {
    override fun run() {
        when (kind) {
            0, 1 -> seriesInfo.focusCurrentItem()
            else -> seriesInfo.selectCurrentItem(true, null)
        }
    }
}
