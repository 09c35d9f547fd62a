/*
 * Runnable posted for a MovieInfo screen: kind 0 refocuses the selected item, kind 1 clears
 * isNavigating, and any other kind fades the title logo in.
 */
package app.movieinfo.callbacks

import android.view.View
import com.tv.qsmart.screen.movieinfo.MovieInfo

class MovieInfoRevealTask(val info: MovieInfo, val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                info.focusSelectedItem()
            }
            1 -> { // reset isNavigating
                info.isNavigating = false
            }
            else -> { // logo fade-in animation
                info.binding.ivTitleLogo.visibility = View.VISIBLE
                // Resetting alpha to 0 first makes the fade run in full each time, even if the
                // logo was already showing.
                info.binding.ivTitleLogo.alpha = 0f
                info.binding.ivTitleLogo.animate().alpha(1f).setDuration(300).start()
            }
        }
    }
}
