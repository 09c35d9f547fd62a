/*
 * Click listener that starts playback on its host screen: kind 0 calls openPlayer(true) on a
 * MovieInfo, and any other kind calls playCurrentMovie(true) on a PortalMovieInfo; an activity of
 * the wrong type makes the cast throw ClassCastException.
 */
package app.movieinfo.callbacks

import android.view.View
import com.tv.qsmart.activity.BaseActivity
import com.tv.qsmart.screen.movieinfo.MovieInfo
import com.tv.qsmart.screen.movieinfo.PortalMovieInfo

class ActivityClickListener(val activity: BaseActivity, val kind: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            0 -> (activity as MovieInfo).openPlayer(true)
            else -> (activity as PortalMovieInfo).playCurrentMovie(true)
        }
    }
}
