/*
 * Loads the given URL into the activity's player and starts it, while any exception's message is
 * shown in the status text instead.
 */
package com.tv.qsmart.screen.fullvideo

import android.net.Uri
import android.view.View
import androidx.media3.common.MediaItem

fun FullScreenVideoActivity.startPlayback4(url: String) {
    try {
        val mediaItem = MediaItem.Builder().setUri(Uri.parse(url)).build()
        exoPlayer?.setMediaItem(mediaItem)
        exoPlayer?.prepare()
        exoPlayer?.playWhenReady = true
        // Reset only after the player has accepted the new item, so reconnect counting starts
        // again from zero for each started stream.
        reconnectAttempts = 0
        showStatusMessage(null, false)
        binding.playerView.player = exoPlayer
    } catch (e: Exception) {
        binding.statusText.text = e.message
        binding.statusText.visibility = View.VISIBLE
    }
}
