package app.fullvideo

import android.view.View

import androidx.appcompat.widget.AppCompatTextView

import com.bumptech.glide.Glide
import com.tv.qsmart.R
import com.tv.qsmart.screen.fullvideo.FullScreenVideoActivity


/**
 * Runnable posted by [FullScreenVideoActivity].
 *
 * [index] 0 = hides the loading view
 * [index] 1 = loads the selected stream's icon and starts it
 * [index] 2 = resets the player and updates the subtitle visibility
 * [index] 3 = shows the VLC video resolution and the subtitle button when there are subtitle tracks
 * any other [index] = retries the stream
 */
class FullScreenUiUpdater(
    val activity: FullScreenVideoActivity,
    val index: Int
) : Runnable {

    override fun run() {
        when (index) {
            0 -> {
                activity.binding.loadingView.visibility = View.GONE
            }
            1 -> {
                // With no selection yet, the first stream is used.
                val index = activity.viewModel.selectedIndex.value ?: 0
                // A null or empty stream list ends the task before any icon load or playback start.
                val streamList = activity.streams?.takeIf { it.isNotEmpty() } ?: return

                val liveStream = streamList[index]
                Glide.with(activity.binding.channelIcon)
                    .load(liveStream.stream_icon)
                    .error(R.drawable.logo)
                    .into(activity.binding.channelIcon)

                activity.playMedia(liveStream.stream_id)
                activity.mainHandler.post { FullScreenVideoActivity.loadEpgForStream(activity, liveStream) }
            }
            2 -> {
                activity.resetPlayer()
                activity.updateSubtitleVisibility()
            }
            3 -> {
                // Resolution is updated only when VLC reports a current video track; otherwise the
                // earlier text and visibility stay.
                val track = activity.vlcPlayer?.currentVideoTrack
                if (track != null) {
                    val label = activity.resolutionLabel(track.height)
                    (activity.binding.resolutionText as AppCompatTextView).text = label
                    // A null label hides the text instead of showing it empty.
                    activity.binding.resolutionText.visibility = if (label != null) View.VISIBLE else View.GONE
                }
                val spuCount = activity.vlcPlayer?.spuTracksCount ?: 0
                // The button needs more than one SPU track, so a single track keeps it hidden.
                activity.binding.subtitleButton.visibility = if (spuCount > 1) View.VISIBLE else View.GONE
                // needsOverlay is cleared after showing, so the overlay appears once for each time
                // the flag is set, not on every run.
                if (activity.needsOverlay) {
                    activity.showOverlay()
                    activity.needsOverlay = false
                }
            }
            else -> {
                activity.retryStream()
            }
        }
    }
}
