/*
 * Routes a view click to one of several callbacks, chosen by an integer code fixed at
 * construction. The receiver and payload are untyped. Each branch casts them to the pair of types
 * its code expects, so a listener built with a mismatched pair throws ClassCastException when
 * clicked, not when it is constructed.
 */
package gameday.ui

import android.app.Dialog
import android.view.View
import app.channels.LiveStreamAdapter
import app.movies.adapter.StreamAdapter
import app.profile.ProfileAdapter
import com.tv.qsmart.R
import com.tv.qsmart.model.LiveStream
import com.tv.qsmart.model.MovieStream
import com.tv.qsmart.screen.gameday.Sport
import com.tv.qsmart.screen.live.PortalLive
import com.tv.qsmart.screen.main.MainActivity
import com.tv.qsmart.screen.search.adapter.SearchLiveStreamAdapter
import helpers.UiHelpers
import ui.SportAdapter

class ItemClickListener(private val receiver: Any, private val code: Int, private val payload: Any): View.OnClickListener {

    override fun onClick(view: View?) {
        when (code) {
            0 -> (receiver as SportAdapter).onSportSelected.invoke(payload as Sport)
            1 -> {
                val dialog = receiver as Dialog
                val live = payload as PortalLive
                dialog.dismiss()
                (live.activity as? MainActivity)?.hideSplash()
                UiHelpers.findNavController(live).navigate(R.id.play_list_fragment, null, null)
                live.baseViewModel.portalStatus.postValue(1)
            }
            2 -> (receiver as LiveStreamAdapter).run {
                clickAction.invoke(payload as LiveStream)
            }
            3 -> (receiver as StreamAdapter).apply {
                onClick.invoke(payload as MovieStream)
            }
            // Nothing is invoked when the holder has no profile bound.
            4 -> (receiver as ProfileAdapter.ProfileViewHolder).profile?.let { value ->
                (payload as ProfileAdapter).run {
                    onTertiaryAction.invoke(value)
                }
            }
            5 -> (receiver as SearchLiveStreamAdapter).run {
                onclick.invoke(payload as LiveStream)
            }
            else -> with(receiver as Dialog) {
                @Suppress("UNCHECKED_CAST")
                with(payload as () -> Unit) {
                    dismiss()
                    invoke()
                }
            }
        }
    }
}
