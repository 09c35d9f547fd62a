/*
 * Runs one of three deferred actions on a PortalSeriesInfo screen, picked by kind: clearing
 * keyNavigating, scrolling to the selected trailer, or fading the title logo in from transparent
 * over 300 ms.
 */
package app.di

import android.view.View
import com.tv.qsmart.screen.seriesinfo.PortalSeriesInfo

internal class PortalFadeRunnable(private val seriesInfo: PortalSeriesInfo,
    private val kind: Int
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> seriesInfo.keyNavigating = false
            1 -> seriesInfo.scrollToSelectedTrailer()
            else -> {
                seriesInfo.binding.ivTitleLogo.visibility = View.VISIBLE
                seriesInfo.binding.ivTitleLogo.alpha = 0f; seriesInfo.binding.ivTitleLogo.animate().alpha(1f)
                    .setDuration(300).start()
            }
        }
    }
}
