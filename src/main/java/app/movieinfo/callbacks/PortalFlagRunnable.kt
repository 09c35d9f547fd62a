/*
 * Deferred step for PortalMovieInfo: type 0 scrolls the main list to its selection, and any other
 * type clears isHorizontalNav.
 */
package app.movieinfo.callbacks

import com.tv.qsmart.screen.movieinfo.PortalMovieInfo

class PortalFlagRunnable(private val info: PortalMovieInfo, private val type: Int) : Runnable {
    override fun run() {
        when (type) {
            0 -> info.scrollMainListToSelected()
            else -> info.isHorizontalNav = false
        }
    }
}
