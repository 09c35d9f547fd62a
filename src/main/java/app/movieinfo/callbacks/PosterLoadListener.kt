/*
 * Glide listener that hands each load outcome to the PortalMovieInfo main-thread handler. A
 * failure posts PortalActionRunnable with code 4. A success posts MovieInfoDelayedAction with code
 * 3, which fades the title logo in.
 */
package app.movieinfo.callbacks

import android.graphics.drawable.Drawable
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.tv.qsmart.screen.movieinfo.PortalMovieInfo

class PosterLoadListener(
    private val movieInfo: PortalMovieInfo
) : RequestListener<Drawable> {

    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
        movieInfo.mainHandler.post(PortalActionRunnable(movieInfo, 4))
        // Returning false lets Glide go on notifying the target as usual.
        return false
    }

    override fun onResourceReady(
        resource: Drawable,
        model: Any,
        target: Target<Drawable>?,
        dataSource: DataSource,
        isFirstResource: Boolean
    ): Boolean {
        movieInfo.mainHandler.post(MovieInfoDelayedAction(movieInfo, 3))
        return false
    }
}
