/*
 * Runnable that acts on a MovieInfo screen by action code: 0 focuses the browser, 1 focuses the
 * selected item, 2 loads the pending poster if one is set, and any other value hides the title
 * logo.
 */
package app.movieinfo.callbacks

import android.view.View
import com.tv.qsmart.screen.movieinfo.MovieInfo

class MovieInfoTask(
    private val movieInfo: MovieInfo,
    private val action: Int
) : Runnable {

    override fun run() {
        when (action) {
            0 -> movieInfo.binding.browser.requestFocus()
            1 -> movieInfo.focusSelectedItem()
            2 -> {
                val url = movieInfo.pendingTitle
                if (url != null) {
                    movieInfo.loadPoster(url, false)
                }
            }
            else -> movieInfo.binding.ivTitleLogo.visibility = View.GONE
        }
    }
}
