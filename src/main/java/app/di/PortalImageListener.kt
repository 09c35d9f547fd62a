/*
 * Glide listener for a PortalSeriesInfo image load that reacts through seriesInfo.mainHandler: a
 * failed load posts the runnable that hides the title logo, and a successful one posts the logo
 * fade-in.
 */
package app.di

import android.graphics.drawable.Drawable
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.tv.qsmart.screen.seriesinfo.PortalSeriesInfo

internal class PortalImageListener(private val seriesInfo: PortalSeriesInfo) : RequestListener<Drawable> {
    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
        seriesInfo.mainHandler.post(PortalPosterRunnable(seriesInfo, 3))
        // Returning false lets Glide go on with its default handling of the failure.
        return false
    }
    override fun onResourceReady(
        resource: Drawable,
        model: Any,
        target: Target<Drawable>?,
        dataSource: DataSource,
        isFirstResource: Boolean
    ): Boolean {
        // Background image loaded — fade in the title logo
        seriesInfo.mainHandler.post(PortalFadeRunnable(seriesInfo, 2))
        return false
    }
}
