/*
 * Deferred actions for PortalSeriesInfo chosen by kind: loading pendingTitle as the background
 * into ivBack with a 500 ms cross-fade, scrolling to the selected trailer, or hiding the title
 * logo.
 */
package app.di

import android.view.View
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.tv.qsmart.screen.seriesinfo.PortalSeriesInfo

internal class PortalPosterRunnable(private val seriesInfo: PortalSeriesInfo,
    private val kind: Int
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                val backgroundUrl = seriesInfo.pendingTitle
                // The load is skipped when no URL is pending or the activity is finishing or
                // destroyed.
                if (backgroundUrl != null && !seriesInfo.isDestroyed && !seriesInfo.isFinishing) {
                    Glide.with(seriesInfo).load(backgroundUrl)
                        .transition(DrawableTransitionOptions.withCrossFade(500))
                        .into(seriesInfo.binding.ivBack)
                }
            }
            1, 2 -> seriesInfo.scrollToSelectedTrailer()
            else -> seriesInfo.binding.ivTitleLogo.visibility = View.GONE
        }
    }
}
