package app.guide.ui

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.tv.qsmart.screen.guide.EpgGridView

/**
 * Glide target that stores a loaded image in the grid's cache under [key], or marks
 * the key as failed, and then redraws the grid.
 */
internal class GridLogoTarget(
    private val view: EpgGridView,
    private val key: String,
) : CustomTarget<Bitmap>() {
    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        view.bitmapCache.put(key, resource)
        // Clearing the pending mark lets later draws use the cached bitmap for this key.
        view.loadingUrls.remove(key)
        view.invalidate()
    }
    /**
     * Clearing the load leaves the cached bitmap in place.
     */
    override fun onLoadCleared(placeholder: Drawable?) {}
    override fun onLoadFailed(errorDrawable: Drawable?) {
        view.loadingUrls.remove(key)
        // The key is marked failed, not retried here.
        view.failedUrls.add(key)
        view.invalidate()
    }
}
