/*
 * Runnable for a MovieInfo screen: kinds 0 and 1 both focus the selected item, and any other kind
 * plays the selected stream.
 */
package app.movieinfo.callbacks

import com.tv.qsmart.screen.movieinfo.MovieInfo

class MovieInfoTask2(val info: MovieInfo, val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                info.focusSelectedItem()
            }
            1 -> {
                info.focusSelectedItem()
            }
            else -> {
                info.playSelectedStream()
            }
        }
    }
}
