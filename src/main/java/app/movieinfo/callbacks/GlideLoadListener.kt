/*
 * Glide listener that reports how an image load ended to a MovieInfo screen by posting a task on
 * its handler: MovieInfoTask with code 3 on failure, MovieInfoRevealTask with code 2 once the
 * drawable is ready.
 */
package app.movieinfo.callbacks

import android.graphics.drawable.Drawable
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.tv.qsmart.screen.movieinfo.MovieInfo

class GlideLoadListener(private val info: MovieInfo) : RequestListener<Drawable> {
    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<Drawable>,
        isFirstResource: Boolean
    ): Boolean {
        info.handler.post(MovieInfoTask(info, 3))
        // Returning false lets Glide go on to update the target itself.
        return false
    }

    override fun onResourceReady(
        res: Drawable,
        model: Any,
        target: Target<Drawable>?,
        ds: DataSource,
        isFirstResource: Boolean
    ): Boolean {
        info.handler.post(MovieInfoRevealTask(info, 2))
        return false
    }
}
