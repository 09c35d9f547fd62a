package callbacks

import android.content.DialogInterface
import com.tv.qsmart.screen.playlist.PlayListFragment

/**
 * Stops the account-info dialog's status observer when the dialog closes.
 */
class DismissListener(
    private val fragment: PlayListFragment,
    private val observer: StatusObserver
) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
        fragment.playListViewModel.playerInfoState.removeObserver(observer)
    }
}
