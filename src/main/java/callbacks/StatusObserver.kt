package callbacks

import android.widget.TextView
import androidx.lifecycle.Observer
import com.tv.qsmart.model.PlayList
import com.tv.qsmart.model.PlayerInfo
import com.tv.qsmart.network.ResponseState
import com.tv.qsmart.screen.playlist.PlayListFragment

/**
 * Fills the open account-info dialog once a fresh account status for its playlist arrives. Answers
 * for another username are skipped, as in InfoItemHandler.
 */
class StatusObserver(
    private val fragment: PlayListFragment,
    private val playList: PlayList,
    private val statusView: TextView,
    private val expireView: TextView,
    private val daysView: TextView,
    private val connView: TextView
) : Observer<ResponseState<PlayerInfo>> {
    override fun onChanged(value: ResponseState<PlayerInfo>) {
        if (value !is ResponseState.Success || !fragment.isAdded) return
        val info = value.response.userInfo
        if (info.username != playList.userName && playList.userName.isNotEmpty()) return
        PlayListFragment.bindSubscriptionInfo(
            statusView, expireView, daysView, connView,
            info.status, info.exp_date, info.active_cons, info.max_connections
        )
    }
}
