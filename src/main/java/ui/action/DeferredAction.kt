/*
 * run casts target to the type its kind expects, so a kind paired with the wrong target throws
 * ClassCastException. Kind 0 reports argument to a callback. Kinds 2 and 3 move focus to a list
 * row. Any kind other than 0 to 3 loads EPG data through Search.
 */
package ui.action

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.profile.ProfileAdapter
import com.google.android.material.sidesheet.SideSheetBehavior
import com.tv.qsmart.screen.movie.PortalMovie
import com.tv.qsmart.screen.playlist.PlayListFragment
import com.tv.qsmart.screen.search.Search

// Runs one of several deferred UI actions on [target], selected by [kind].
class DeferredAction(val argument: Int, val kind: Int, val target: Any) : Runnable {
    override fun run() {
        when (kind) {
            0 -> (target as FontUtils.Callback).onResult(argument)
            1 -> {
                val behavior = target as SideSheetBehavior<*>
                val view: View? = behavior.x.get()
                // Nothing happens when x yields no view.
                if (view != null) {
                    behavior.z(view, argument, false)
                }
            }
            2 -> {
                val movie = target as PortalMovie
                val holder = (movie.binding.lvStream as RecyclerView).H(argument)
                val view = holder?.itemView
                // When no item view comes back for argument, focus goes to the list itself, so it
                // still lands inside the list.
                if (view != null) {
                    view.requestFocus()
                    return
                }
                (movie.binding.lvStream as RecyclerView).requestFocus()
            }
            3 -> {
                val portal = target as PlayListFragment
                val holder = (portal.binding.rvPlaylist as RecyclerView).H(argument)
                val profileHolder = holder as? ProfileAdapter.ProfileViewHolder
                // A holder that is not a ProfileViewHolder, or is missing, leaves focus unchanged.
                profileHolder?.binding?.focusView?.requestFocus()
            }
            else -> Search.loadEpg(target as Search, argument)
        }
    }
}
