/*
 * Deferred actions for a SeriesInfo screen chosen by kind: focusing the current item, cross-fading
 * the pendingTitle background into ivBack, or fading the title logo in.
 */
package app.di

import android.view.View
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.tv.qsmart.screen.seriesinfo.SeriesInfo

internal class SeriesFadeRunnable(private val seriesInfo: SeriesInfo,
    private val kind: Int
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> seriesInfo.focusCurrentItem()
            1 -> {
                val backgroundUrl = seriesInfo.pendingTitle
                // No load happens without a pending URL, or once the activity is finishing or
                // destroyed.
                if (backgroundUrl != null && !seriesInfo.isDestroyed && !seriesInfo.isFinishing) {
                    Glide.with(seriesInfo).load(backgroundUrl)
                        .transition(DrawableTransitionOptions.withCrossFade(500))
                        .into(seriesInfo.binding.ivBack)
                }
            }
            else -> {
                seriesInfo.binding.ivTitleLogo.visibility = View.VISIBLE
                // Alpha starts at 0 so the 300 ms fade always runs from transparent.
                seriesInfo.binding.ivTitleLogo.alpha = 0f; seriesInfo.binding.ivTitleLogo.animate().alpha(1f)
                    .setDuration(300).start()
            }
        }
    }
}
