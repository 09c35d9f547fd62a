/*
 * Runnable posted to act later on a PortalMovieInfo screen, chosen by actionType: 0 focuses the
 * browser, 1 scrolls the main list to its selection, 2 loads the pending backdrop with a 500 ms
 * cross-fade, and any other value fades the title logo in.
 */
package app.movieinfo.callbacks

import android.view.View
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.tv.qsmart.screen.movieinfo.PortalMovieInfo

class MovieInfoDelayedAction(
    private val movieInfo: PortalMovieInfo,
    private val actionType: Int
) : Runnable {

    override fun run() {
        when (actionType) {
            0 -> {
                movieInfo.binding.browser.requestFocus()
                // Also requests focus through the touch path, which first leaves touch mode if the
                // device is in it.
                movieInfo.binding.browser.requestFocusFromTouch()
            }
            1 -> {
                movieInfo.scrollMainListToSelected()
            }
            2 -> {
                // Load the pending backdrop image unless the activity is going away
                val portal = movieInfo.pendingTitle
                if (portal != null && !movieInfo.isDestroyed && !movieInfo.isFinishing) {
                    Glide.with(movieInfo).load(portal).transition(DrawableTransitionOptions.withCrossFade(500)).into(movieInfo.binding.ivBack)
                }
            }
            else -> {
                // Fade the title logo in
                movieInfo.binding.ivTitleLogo.apply {
                    visibility = View.VISIBLE
                    // Starting from zero alpha makes the fade run from transparent even if the
                    // logo was already visible.
                    alpha = 0f
                    animate().alpha(1f).setDuration(300).start()
                }
            }
        }
    }
}
