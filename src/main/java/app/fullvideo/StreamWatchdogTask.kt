package app.fullvideo

import com.tv.qsmart.screen.fullvideo.FullScreenVideoActivity

/**
 * Runnable posted by [FullScreenVideoActivity].
 *
 * [index] 0 = shows a timeout message and retries when nothing has changed for 5 seconds
 * [index] 1 = retries when the Media3 player has been buffering for more than 10 seconds
 * any other [index] = retries the stream
 */
class StreamWatchdogTask(
    val activity: FullScreenVideoActivity,
    val index: Int
) : Runnable {

    override fun run() {
        when (index) {
            0 -> {
                val now = System.currentTimeMillis()
                // A lastOverlayTime of 0 or less never times out. For example, set at 1000 and
                // checked at 6000 gives 5000, which retries.
                if (now - activity.lastOverlayTime >= 5000L && activity.lastOverlayTime > 0) {
                    activity.showStatusMessage("Stream timeout. Retrying...", true)
                    activity.retryStream()
                }
            }
            1 -> {
                // This applies only to the Media3 player; VLC and Ijk are skipped.
                if (!activity.useVlc && !activity.useIjk) {
                    val player = activity.exoPlayer ?: return
                    if (player.playbackState != 2) return   // STATE_BUFFERING only
                    val l = System.currentTimeMillis() - activity.lastOverlayTime
                    // Needs both playbackReady and a gap over 10 s; exactly 10000 ms does not
                    // retry.
                    if (activity.playbackReady && l > 10_000L) {
                        activity.retryStream()
                    }
                }
            }
            else -> {
                activity.retryStream()
            }
        }
    }
}
