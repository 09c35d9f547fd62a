/*
 * When a dialog closes, cancels any internet probe still pending on the activity's handler and
 * clears the activity's stored alertDialog reference.
 */
package app.data.cache

import android.content.DialogInterface
import com.tv.qsmart.screen.main.MainActivity

class ActivityDismissListener(
    val activity: MainActivity,
) : DialogInterface.OnDismissListener {

    override fun onDismiss(dialog: DialogInterface) {
        val internetProbeRunnable = activity.internetProbeRunnable
        if (internetProbeRunnable != null) {
            activity.handler.removeCallbacks(internetProbeRunnable)
        }
        activity.alertDialog = null
    }
}
