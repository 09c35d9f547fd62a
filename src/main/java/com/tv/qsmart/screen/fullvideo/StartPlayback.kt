/*
 * Starts playback of a URL on the activity's VLC or IJK engine and shows any thrown exception's
 * message in the error text view instead of propagating it.
 */
package com.tv.qsmart.screen.fullvideo

import android.net.Uri
import android.view.View
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.videolan.libvlc.Media

internal suspend fun FullScreenVideoActivity.startVlcPlayback(url: String) {
    try {
        // Returns silently when the LibVLC instance is absent or already released.
        val context = vlc ?: return
        if (context.isReleased) return
        vlcPlayer?.stop()
        val media = Media(vlc, Uri.parse(url)).apply {
            addOption(":http-user-agent=Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG254")
            addOption(":http-reconnect")
            addOption(":http-forward-cookies")
            addOption(":access=http")
            addOption(":network-caching=1000")
            addOption(":file-caching=0")
            addOption(":disc-caching=0")
            addOption(":rtsp-tcp")
            addOption(":no-video-title-show")
        }
        // The local media reference is released once the player holds it, following LibVLC's
        // reference-counted ownership.
        vlcPlayer?.media = media
        media.release()
        vlcPlayer?.play()
    } catch (e: Exception) {
        // The error text is updated on the main thread.
        withContext(Dispatchers.Main) {
            binding.errorText.setText(e.message)
            binding.errorText.visibility = View.VISIBLE
        }
    }
}

internal fun FullScreenVideoActivity.startIjkPlaybackSafely(url: String) {
    try {
        // The IJK player is reset before each start, and the status message is cleared only after
        // the start returns without throwing.
        resetIjkPlayer()
        startIjkPlayback(url)
        showStatusMessage(null, force = false)
    } catch (e: Exception) {
        binding.errorText.setText(e.message)
        binding.errorText.visibility = View.VISIBLE
    }
}
