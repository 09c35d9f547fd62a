/*
 * Sets up two playback engines for network streams. The ExoPlayer sends HTTP requests with a
 * set-top-box user agent and reports state changes and errors to callbacks as strings. The VLC
 * path wraps a URL in a Media with HTTP, caching and RTSP options and starts it on a MediaPlayer
 * the caller already created.
 */
package app.player

import android.content.Context
import android.net.Uri
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import org.videolan.libvlc.LibVLC
import org.videolan.libvlc.Media
import org.videolan.libvlc.MediaPlayer

object PlayerHelper {

    // ================= EXO =================
    fun createExoPlayer(
        context: Context,
        exoPlayer: ExoPlayer?,
        onStateChanged: (String) -> Unit,
        onError: (String) -> Unit
    ): ExoPlayer {

        // An existing player is returned unchanged, so the callbacks from this call are never
        // attached to it.
        if (exoPlayer != null) return exoPlayer

        // Allows 15 s to connect and 20 s per read; cross-protocol redirects let http move to
        // https or back.
        val httpFactory = DefaultHttpDataSource.Factory()
            .setUserAgent("Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG200 stbapp ver: 4 rev: 2738 Mobile Safari/533.3")
            .setConnectTimeoutMs(15000)
            .setReadTimeoutMs(20000)
            .setAllowCrossProtocolRedirects(true)

        val mediaFactory = DefaultMediaSourceFactory(httpFactory)

        // Prefers extension decoders over built-in ones when both support a format.
        val rendererFactory = DefaultRenderersFactory(context)
            .setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER)

        val player = ExoPlayer.Builder(context, rendererFactory)
            .setMediaSourceFactory(mediaFactory)
            .build()

        player.addListener(object : Player.Listener {

            override fun onPlaybackStateChanged(state: Int) {
                // STATE_IDLE and any unknown value both map to IDLE.
                val name = when (state) {
                    Player.STATE_BUFFERING -> "BUFFERING"
                    Player.STATE_READY -> "READY"
                    Player.STATE_ENDED -> "ENDED"
                    else -> "IDLE"
                }
                onStateChanged(name)
            }

            override fun onPlayerError(error: PlaybackException) {
                error.errorCodeName
                error.message
                // Falls back to a fixed text, so onError always gets a non-null string.
                onError(error.message ?: "Playback error")
            }
        })

        return player

    }

    // ================= VLC =================
    fun playWithVlc(
        libVLC: LibVLC?,
        mediaPlayer: MediaPlayer?,
        url: String
    ) {
        // Throws IllegalArgumentException before any Media is built.
        require(libVLC != null) { "LibVLC is null" }
        require(mediaPlayer != null) { "VLC MediaPlayer is null" }

        val media = Media(libVLC, Uri.parse(url)).apply {
            addOption(":http-user-agent=Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG254")
            addOption(":http-reconnect")
            addOption(":http-forward-cookies")
            addOption(":access=http")

            // caching
            addOption(":network-caching=800")
            addOption(":file-caching=0")
            addOption(":live-caching=0")
            addOption(":disc-caching=0")

            addOption(":rtsp-tcp")
            addOption(":input-repeat=0")
            addOption(":no-video-title-show")
        }

        mediaPlayer.media = media
        // The player holds its own reference once media is set, so this releases only the local
        // one.
        media.release()
        mediaPlayer.play()
    }
}
