/*
 * When the dialog is dismissed, starts the stream at index in the activity's stream list, then
 * posts an EPG load for it to the main handler. A null list skips both steps.
 */
package app.fullvideo

import android.content.DialogInterface

import com.tv.qsmart.screen.fullvideo.FullScreenVideoActivity


/**
 * Starts the stream at [index] once the dialog is dismissed.
 */
class StreamSelectOnDismissListener(
    val activity: FullScreenVideoActivity,
    val index: Int
) : DialogInterface.OnDismissListener {

    override fun onDismiss(di: DialogInterface?) {
        val liveStream = activity.streams?.get(index)
        if (liveStream != null) {
            activity.playMedia(liveStream.stream_id)
            activity.mainHandler.post { FullScreenVideoActivity.loadEpgForStream(activity, liveStream) }
        }
    }
}
