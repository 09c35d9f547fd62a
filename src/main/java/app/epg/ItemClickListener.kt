/*
 * Routes a click to one of several adapters or a dialog by an integer code, casting target and obj
 * to the types that code expects. If target or obj does not match those types, a
 * ClassCastException is thrown only when the view is actually clicked.
 */
package app.epg

import android.view.View
import app.ui.adapters.CategoryAdapter as SeriesCategoryAdapter
import app.channels.LiveStreamAdapter2
import com.chaos.view.PinView
import com.tv.qsmart.dialogs.CustomKeyboardDialog
import com.tv.qsmart.model.EpgData
import com.tv.qsmart.model.EpisodeMeta
import com.tv.qsmart.model.LiveStream
import com.tv.qsmart.model.MovieCategory
import com.tv.qsmart.model.MovieStream
import com.tv.qsmart.model.SeriesCategory
import com.tv.qsmart.model.SeriesStream
import com.tv.qsmart.screen.gameday.GameDayViewModel
import gameday.ui.LeagueAdapter
import app.movies.adapter.CategoryAdapter as MovieCategoryAdapter
import app.movies.adapter.StreamPagingAdapter
import app.profile.ProfileAdapter
import app.search.SeriesSearchAdapter
import app.series.adapter.SeasonAdapter

// Shared click listener; `type` selects which callback runs on `target` with `obj`.
class ItemClickListener(
    val target: Any,
    val type: Int,
    val obj: Any
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Any code outside 0 to 8, including negative ones, falls through to opening the keyboard
        // dialog for a PinView.
        when (type) {
            0 -> (target as EpgAdapter).onItemClick(obj as EpgData)
            1 -> (target as LeagueAdapter).onLeagueClick((obj as GameDayViewModel.PopularLeague).league)
            2 -> (target as LiveStreamAdapter2).onclick(obj as LiveStream)
            3 -> (target as MovieCategoryAdapter).onClick(obj as MovieCategory)
            4 -> (target as StreamPagingAdapter).onClick(obj as MovieStream)
            5 -> {
                // Code 5 reverses the roles: target is the view holder and obj is the adapter.
                // Nothing runs if the holder has no profile.
                val profileHolder = target as ProfileAdapter.ProfileViewHolder
                val adapter = obj as ProfileAdapter
                profileHolder.profile?.let { adapter.onSecondaryAction(it) }
            }
            6 -> (target as SeriesSearchAdapter).onclick(obj as SeriesStream)
            7 -> (target as SeasonAdapter).onItemClick(obj as EpisodeMeta)
            8 -> (target as SeriesCategoryAdapter).onclick(obj as SeriesCategory)
            else -> (target as CustomKeyboardDialog).show(obj as PinView, true)
        }
    }
}
