/*
 * Click listener whose mode decides how target and extra are cast and used. Mode 0 closes a dialog
 * and leaves the portal live screen for the playlist destination. Modes 1 and 2 pass a MovieStream
 * to a movie callback. Mode 3 and any other mode pass a SeriesStream to a series callback. The
 * casts are unchecked, so a target or extra that doesn't match the mode throws ClassCastException
 * on click.
 */
package app.player

import android.app.Dialog
import android.view.View
import app.movies.MovieListener
import helpers.UiHelpers
import app.search.MovieSearchAdapter
import app.series.SeriesAdapter
import app.ui.adapters.SeriesStreamAdapter
import com.tv.qsmart.R
import com.tv.qsmart.model.MovieStream
import com.tv.qsmart.model.SeriesStream
import com.tv.qsmart.screen.live.PortalLive
import com.tv.qsmart.screen.main.MainActivity

class MultiActionClickListener(
    val target: Any?,
    val mode: Int,
    val extra: Any?
) : View.OnClickListener {
    override fun onClick(view: View) {

        when (mode) {
            0 -> {
                // Same steps as LivePlaylistClickListener, but the dialog comes from target and
                // the screen from extra.
                val portalLive = this.extra as PortalLive
                val dialog = target as Dialog
                dialog.dismiss()
                (portalLive.activity as? MainActivity)?.hideSplash()
                portalLive.baseViewModel.playerState.postValue(4)
                UiHelpers.findNavController(portalLive).navigate(R.id.play_list_fragment, null, null)
            }

            1 -> {
                val listener = target as MovieListener
                val stream = extra as MovieStream
                listener.onClick.invoke(stream)
            }

            2 -> {
                val adapter = target as MovieSearchAdapter
                val stream = extra as MovieStream
                adapter.onclick.invoke(stream)
            }

            3 -> {
                val adapter = target as SeriesStreamAdapter
                val stream = extra as SeriesStream
                adapter.onItemClick.invoke(stream)
            }

            else -> {
                val adapter = target as SeriesAdapter
                val stream = extra as SeriesStream
                adapter.onClick.invoke(stream)
            }
        }
    }
}
