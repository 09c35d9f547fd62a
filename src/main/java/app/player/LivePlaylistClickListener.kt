/*
 * Click listener that closes the live screen's dialog, hides the splash when hosted by
 * MainActivity, posts player state 4 and then navigates to the playlist destination.
 */
package app.player

import android.view.View
import helpers.UiHelpers
import com.tv.qsmart.R
import com.tv.qsmart.screen.live.Live
import com.tv.qsmart.screen.main.MainActivity

class LivePlaylistClickListener(
    private val live: Live
) : View.OnClickListener {

    override fun onClick(view: View) {

        live.dialog?.dismiss()

        (live.activity as? MainActivity)?.hideSplash()

        live.baseViewModel.playerState.postValue(4)

        UiHelpers.findNavController(live)
            .navigate(R.id.play_list_fragment, null, null)
    }
}
