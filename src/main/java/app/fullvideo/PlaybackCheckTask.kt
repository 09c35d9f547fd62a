package app.fullvideo

import com.tv.qsmart.screen.fullvideo.FullScreenVideoActivity

/**
 * While VLC is used and its player has stopped, retries the stream and stops checking;
 * otherwise checks again every 3 seconds.
 */
class PlaybackCheckTask(
    val activity: FullScreenVideoActivity
) : Runnable {
    override fun run() {
        if (activity.useVlc && activity.vlcPlayer != null && !activity.vlcPlayer?.isPlaying!!) {
            activity.retryStream()
            return
        }
        // Reposting itself repeats the check every 3000 ms; only the retry branch ends the loop.
        activity.mainHandler.postDelayed(this, 3000)
    }
}
