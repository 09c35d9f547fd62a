/*
 * Routes a click by kind and casts target to the type that kind expects, so each target must be
 * paired with the right kind or the cast fails. Kinds 0 to 4 in turn run a lambda, reset the menu
 * position, leave the live screen for the playlist, start playback, and open the episodes screen
 * with the portal details. Any other kind clicks the favourite button of a series info screen.
 */
package app.ui.listeners

import android.content.Intent
import android.view.View
import com.tv.qsmart.R
import com.tv.qsmart.screen.gameday.GameDayFragment
import com.tv.qsmart.screen.live.Live
import com.tv.qsmart.screen.main.MainActivity
import com.tv.qsmart.screen.movieinfo.MovieInfo
import com.tv.qsmart.screen.season.PortalEpisodeActivity
import com.tv.qsmart.screen.seriesinfo.PortalSeriesInfo
import com.tv.qsmart.screen.seriesinfo.SeriesInfo
import helpers.UiHelpers

class ClickDispatcher(
    val target: Any,
    val kind: Int,
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            0 -> (target as () -> Unit)()
            1 -> {
                val target = target as GameDayFragment
                target.baseViewModel.menuPosition.postValue(0)
            }
            2 -> {
                val target = target as Live
                val dialog = target.dialog
                if (dialog != null) {
                    dialog.dismiss()
                }

                // The safe cast means a host activity other than MainActivity just skips hiding
                // the splash.
                val act = target.requireActivity() as? MainActivity
                if (act != null) act.hideSplash()

                UiHelpers.findNavController(target).navigate(R.id.play_list_fragment, null, null)

                target.baseViewModel.menuPosition.postValue(4)
            }

            3 -> (target as MovieInfo).playSelectedStream()
            4 -> {
                val target = target as PortalSeriesInfo
                // The extras carry the selected series and the portal connection values that the
                // episodes screen reads.
                val intent = Intent(target, PortalEpisodeActivity::class.java)
                intent.putExtra("seriesData", target.selectedSeries)
                intent.putExtra("portalBaseUrl", target.portalBaseUrl)
                intent.putExtra("portalPhp", target.portalPhp)
                intent.putExtra("portalToken", target.portalToken)
                intent.putExtra("portalCookies", target.portalCookies)
                target.startActivity(intent)
            }

            else -> {
                val target = target as SeriesInfo
                target.binding.btnFavourite.performClick()
            }
        }
    }
}
