/*
 * Kind 0 focuses the current SeriesInfo item, kind 1 clears isHorizontalNav, and any other kind
 * hides the title logo.
 */
package app.di

import android.view.View
import com.tv.qsmart.screen.seriesinfo.SeriesInfo

internal class SeriesHideRunnable(private val seriesInfo: SeriesInfo,
    private val kind: Int
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> seriesInfo.focusCurrentItem()
            1 -> seriesInfo.isHorizontalNav = false
            else -> seriesInfo.binding.ivTitleLogo.visibility = View.GONE
        }
    }
}
