package app.fullvideo

import com.bumptech.glide.Glide
import com.tv.qsmart.R
import com.tv.qsmart.screen.fullvideo.FullScreenVideoActivity


/**
 * Runnable posted by [FullScreenVideoActivity].
 *
 * [index] 0 = loads the selected stream's icon and starts it, if the stream list isn't empty
 * any other [index] = retries the stream
 */
class StreamLoadTask(
    val activity: FullScreenVideoActivity,
    val index: Int
) : Runnable {

    override fun run() {
        when (index) {
            0 -> {
                // With no selection yet, the first stream is used.
                val index = activity.viewModel.selectedIndex.value ?: 0
                // A null or empty stream list does nothing: no icon load, no playback start.
                activity.streams?.takeIf { it.isNotEmpty() }?.let { streamList ->
                    val liveStream = streamList[index]
                    Glide.with(activity.binding.channelIcon)
                        .load(liveStream.stream_icon)
                        .error(R.drawable.logo)
                        .into(activity.binding.channelIcon)
                    activity.playMedia(liveStream.stream_id)
                    // Posted rather than run inline, so the DispatchTask runs only after this run
                    // returns.
                    activity.mainHandler.post { FullScreenVideoActivity.loadEpgForStream(activity, liveStream) }
                }
            }
            // Values 1 and above both retry.
            1 -> {
                activity.retryStream()
            }
            else -> {
                activity.retryStream()
            }
        }
    }
}
