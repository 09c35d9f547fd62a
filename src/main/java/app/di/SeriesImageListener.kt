/*
 * Glide listener for a SeriesInfo image load: failure posts SeriesHideRunnable kind 2 to hide the
 * title logo, and success posts SeriesFadeRunnable kind 2 to fade it in, both through mainHandler.
 */
package app.di

import android.graphics.drawable.Drawable
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.tv.qsmart.screen.seriesinfo.SeriesInfo

internal class SeriesImageListener(private val seriesInfo: SeriesInfo) : RequestListener<Drawable> {
    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
        seriesInfo.mainHandler.post(SeriesHideRunnable(seriesInfo, 2))
        // Returning false keeps Glide's default handling, so the listener only adds the logo
        // reaction.
        return false
    }
    
    override fun onResourceReady(
        resource: Drawable,
        model: Any,
        target: Target<Drawable>?,
        dataSource: DataSource,
        isFirstResource: Boolean
    ): Boolean {
        // Image loaded — fade in the title logo
        seriesInfo.mainHandler.post(SeriesFadeRunnable(seriesInfo, 2))
        return false
    }
}
