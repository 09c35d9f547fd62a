/*
 * Resolves the stream URL again through the portal repository, then restarts playback on the
 * engine the activity uses: VLC, then IJK, with ExoPlayer as the fallback.
 */
package com.tv.qsmart.screen.fullvideo

import android.net.Uri
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.MediaItem
import com.tv.qsmart.model.PlayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal suspend fun retryStream(
    activity: FullScreenVideoActivity,
    playList: PlayList,
    stream: String,
) {
    // A null URL ends the retry and leaves playback unchanged.
    val streamUrl =
        activity.viewModel.portalRepository.fetchStreamUrl(activity, playList, stream)
            ?: return
    val normalizedUrl = streamUrl.replace("\\/", "/")
    if (activity.useVlc) {
        activity.lifecycleScope.launch(Dispatchers.IO) {
            activity.playWithVlc(normalizedUrl)
        }
        return
    }

    if (activity.useIjk) {
        activity.lifecycleScope.launch(Dispatchers.Main) {
            activity.resetIjkPlayer()
            activity.startIjkPlayback(normalizedUrl)
        }
        return
    }

    // ExoPlayer calls run on the main thread, and a null player makes this block do nothing.
    withContext(Dispatchers.Main) {
        activity.exoPlayer?.apply {
            val mediaItem = MediaItem.fromUri(Uri.parse(normalizedUrl))
            setMediaItem(mediaItem)
            prepare()
            play()
        }
    }
}
