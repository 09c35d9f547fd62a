package com.tv.qsmart.screen.fullvideo

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.SurfaceView
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.C
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.ExoPlayer
import app.common.ViewBindings
import app.di.HiltFullScreenVideoActivityBase
import app.fullvideo.FullScreenUiUpdater
import app.fullvideo.PlaybackCheckTask
import app.fullvideo.StreamSelectOnDismissListener
import app.fullvideo.StreamWatchdogTask
import app.player.PlayerHelper
import app.player.TimeCallback
import app.session.SessionPlayList
import com.tv.qsmart.databinding.ActivityFullScreenVideoBinding
import com.tv.qsmart.model.EpgData
import com.tv.qsmart.model.LiveStream
import com.tv.qsmart.model.PlayList
import com.tv.qsmart.network.ResponseState
import com.tv.qsmart.screen.epg.EpgDataDialog
import com.tv.qsmart.screen.epgplayer.EpgPlayerActivity
import com.tv.qsmart.util.ApiEndpoint
import common.AppUtils
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.launch
import org.videolan.libvlc.LibVLC
import org.videolan.libvlc.MediaPlayer
import tv.danmaku.ijk.media.player.IMediaPlayer
import tv.danmaku.ijk.media.player.IjkMediaPlayer
import ui.epg.EpgDialogCallback

/**
 * Full-screen live player: plays the channel at "streamIndex" of the list it was opened with
 * (Xtream: the "streamList" extra; portal: [ViewBindings.liveStreams] with "playList" and
 * "fromPortal"), switches channels with up/down, shows the channel and its current programme, and
 * retries a failed or stalled stream. The engine follows the "live_player" setting. Right opens
 * the stream's EPG dialog; a past programme picked there with archive plays in [EpgPlayerActivity].
 */
@AndroidEntryPoint
@UnstableApi
class FullScreenVideoActivity : HiltFullScreenVideoActivityBase(), EpgDialogCallback {

    companion object {
        private const val MAX_RECONNECTS = 5

        /** Asks the server clock, then the programme airing then on [stream]. */
        fun loadEpgForStream(activity: FullScreenVideoActivity, stream: LiveStream) {
            activity.viewModel.networkService.getCurrentTime(
                TimeCallback(EpgForStreamCallback(activity, stream))
            )
        }
    }

    @Inject lateinit var sessionStore: SessionPlayList

    val viewModel: FullScreenViewModel by viewModels()
    lateinit var binding: ActivityFullScreenVideoBinding

    var fromPortal = false
    var playList: PlayList? = null
    var streams: Array<LiveStream>? = null

    var exoPlayer: ExoPlayer? = null
    var vlc: LibVLC? = null
    var vlcPlayer: MediaPlayer? = null
    var ijkPlayer: IjkMediaPlayer? = null
    var useVlc = false
    var useIjk = false

    val mainHandler = Handler(Looper.getMainLooper())
    var reconnectAttempts = 0
    var playbackReady = false
    var needsOverlay = false
    var lastOverlayTime = 0L

    private val startWatchdog = StreamWatchdogTask(this, 0)
    private val bufferWatchdog = StreamWatchdogTask(this, 1)
    private val hideOverlay = Runnable {
        binding.channelIcon.visibility = View.GONE
        binding.epgTitle.visibility = View.GONE
    }

    val vlcEventListener = MediaPlayer.EventListener { event ->
        when (event.type) {
            MediaPlayer.Event.Playing -> {
                onPlaybackReady()
                mainHandler.post(FullScreenUiUpdater(this, 3))
            }
            MediaPlayer.Event.EncounteredError -> retryStream()
            else -> Unit
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityFullScreenVideoBinding.inflate(layoutInflater)
        setContentView(binding.root)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        fromPortal = intent.getBooleanExtra("fromPortal", false)
        if (fromPortal) {
            playList = intent.getSerializableExtra("playList") as? PlayList
            streams = ViewBindings.liveStreams
            // The EPG dialog reads a list without the "streamList" extra from here.
            AppUtils.cachedStreams = streams
        } else {
            playList = sessionStore.current
            streams = when (val extra = intent.getSerializableExtra("streamList")) {
                is Array<*> -> extra.filterIsInstance<LiveStream>().toTypedArray()
                is List<*> -> extra.filterIsInstance<LiveStream>().toTypedArray()
                else -> null
            }
        }
        val list = streams
        if (playList == null || list.isNullOrEmpty()) {
            finish()
            return
        }
        viewModel.selectedIndex.value = intent.getIntExtra("streamIndex", 0).coerceIn(0, list.lastIndex)

        val engine = viewModel.livePlayer()
        useVlc = engine == "vlc"
        useIjk = engine == "ijk"
        when {
            useVlc -> vlc = LibVLC(this, ApiEndpoint.vlcOptions)
            useIjk -> Unit
            else -> {
                exoPlayer = PlayerHelper.createExoPlayer(this, null,
                    onStateChanged = { state -> onExoState(state) },
                    onError = { retryStream() })
                binding.playerView.player = exoPlayer
            }
        }

        viewModel.epgState.observe(this) { state ->
            val epg = (state as? ResponseState.Success)?.response
            binding.epgTitle.text = epg?.let {
                try { ApiEndpoint.decodeBase64(it.title) } catch (_: Exception) { it.title }
            } ?: ""
            // A programme that arrives while the overlay is up shows with it.
            binding.epgTitle.visibility = binding.channelIcon.visibility
        }

        needsOverlay = true
        mainHandler.post(FullScreenUiUpdater(this, 1))
    }

    /** Starts the stream with [streamId] of the list on the chosen engine. */
    fun playMedia(streamId: String) {
        val pl = playList ?: return
        playbackReady = false
        binding.errorText.visibility = View.GONE
        binding.loadingView.visibility = View.VISIBLE
        showStatusMessage("Loading...", false)
        lastOverlayTime = System.currentTimeMillis()
        mainHandler.removeCallbacks(startWatchdog)
        mainHandler.postDelayed(startWatchdog, 8_000L)

        if (fromPortal) {
            val cmd = streams?.firstOrNull { it.stream_id == streamId }?.cmd ?: return
            lifecycleScope.launch { com.tv.qsmart.screen.fullvideo.retryStream(this@FullScreenVideoActivity, pl, cmd) }
            return
        }
        val url = ApiEndpoint.liveStreamUrl(pl, streamId, viewModel.streamFormat())
        when {
            useVlc -> playWithVlc(url)
            useIjk -> startIjkPlaybackSafely(url)
            else -> startPlayback4(url)
        }
    }

    /** The first call builds the VLC player on the main thread; later ones replace its media. */
    fun playWithVlc(url: String) {
        mainHandler.post {
            if (vlcPlayer == null) {
                startVlcPlayer(url)
            } else {
                lifecycleScope.launch { startVlcPlayback(url) }
            }
        }
    }

    /** Builds the VLC player on the video surface, plays [url] and checks it 3 s later. */
    private fun startVlcPlayer(url: String) {
        try {
            val surface = binding.playerView.videoSurfaceView as? SurfaceView ?: return
            vlcPlayer = MediaPlayer(vlc).apply {
                setEventListener(vlcEventListener)
                val dm = android.util.DisplayMetrics()
                windowManager.defaultDisplay.getMetrics(dm)
                vlcVout.setWindowSize(dm.widthPixels, dm.heightPixels)
                vlcVout.setVideoView(surface)
                vlcVout.attachViews()
            }
            lifecycleScope.launch { startVlcPlayback(url) }
            mainHandler.postDelayed(PlaybackCheckTask(this), 3000)
        } catch (e: Exception) {
            binding.errorText.text = e.message
            binding.errorText.visibility = View.VISIBLE
        }
    }

    fun startIjkPlayback(url: String) {
        val surface = binding.playerView.videoSurfaceView as? SurfaceView ?: return
        ijkPlayer = IjkMediaPlayer().apply {
            setDisplay(surface.holder)
            setDataSource(url, hashMapOf(
                "User-Agent" to "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG254",
                "Connection" to "keep-alive"
            ))
            setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 1L)
            setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "reconnect", 1L)
            setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 1L)
            setOnErrorListener { _, _, _ -> retryStream(); true }
            setOnCompletionListener { retryStream() }
            setOnInfoListener { _, what, _ ->
                if (what == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) onPlaybackReady()
                false
            }
            prepareAsync()
        }
    }

    fun resetIjkPlayer() {
        ijkPlayer?.let { p ->
            try { p.stop(); p.release() } catch (_: Exception) {}
        }
        ijkPlayer = null
    }

    /** Stops whatever is playing, before another channel starts. */
    fun resetPlayer() {
        playbackReady = false
        mainHandler.removeCallbacks(startWatchdog)
        mainHandler.removeCallbacks(bufferWatchdog)
        when {
            useVlc -> vlcPlayer?.stop()
            useIjk -> resetIjkPlayer()
            else -> exoPlayer?.let { it.stop(); it.clearMediaItems() }
        }
    }

    /** Replays the current channel, at most [MAX_RECONNECTS] times in a row. */
    fun retryStream() {
        mainHandler.removeCallbacks(startWatchdog)
        if (++reconnectAttempts > MAX_RECONNECTS) {
            binding.loadingView.visibility = View.GONE
            showStatusMessage(null, true)
            binding.errorText.text = "Stream Failed"
            binding.errorText.visibility = View.VISIBLE
            return
        }
        showStatusMessage("Reconnecting...", true)
        val stream = streams?.getOrNull(viewModel.selectedIndex.value ?: 0) ?: return
        val attempts = reconnectAttempts
        resetPlayer()
        playMedia(stream.stream_id)
        reconnectAttempts = attempts
    }

    /** A null [msg] hides the status line; a message shows unless playback runs and it is not forced. */
    fun showStatusMessage(msg: String?, force: Boolean) {
        if (msg == null) {
            binding.statusText.visibility = View.GONE
            return
        }
        if (playbackReady && !force) return
        binding.statusText.text = msg
        binding.statusText.visibility = View.VISIBLE
    }

    fun updateSubtitleVisibility() {
        val count = when {
            useVlc -> vlcPlayer?.spuTracksCount ?: 0
            useIjk -> 0
            else -> exoPlayer?.currentTracks?.groups?.count { it.type == C.TRACK_TYPE_TEXT } ?: 0
        }
        binding.subtitleButton.visibility = if (count > 0) View.VISIBLE else View.GONE
    }

    fun resolutionLabel(height: Int): String? = when {
        height >= 2160 -> "4K"
        height >= 1080 -> "FHD"
        height >= 720 -> "HD"
        height > 0 -> "SD"
        else -> null
    }

    /** Shows the channel logo and programme for five seconds. */
    fun showOverlay() {
        binding.channelIcon.visibility = View.VISIBLE
        binding.epgTitle.visibility = if (binding.epgTitle.text.isNullOrEmpty()) View.GONE else View.VISIBLE
        mainHandler.removeCallbacks(hideOverlay)
        mainHandler.postDelayed(hideOverlay, 5_000L)
    }

    private fun onPlaybackReady() {
        playbackReady = true
        reconnectAttempts = 0
        mainHandler.removeCallbacks(startWatchdog)
        mainHandler.post(FullScreenUiUpdater(this, 0))
        showStatusMessage(null, false)
        if (needsOverlay) {
            showOverlay()
            needsOverlay = false
        }
    }

    private fun onExoState(state: String) {
        when (state) {
            "READY" -> {
                onPlaybackReady()
                updateSubtitleVisibility()
                val height = exoPlayer?.videoFormat?.height ?: 0
                binding.resolutionText.text = resolutionLabel(height)
                binding.resolutionText.visibility = if (height > 0) View.VISIBLE else View.GONE
            }
            "BUFFERING" -> if (playbackReady) {
                lastOverlayTime = System.currentTimeMillis()
                mainHandler.removeCallbacks(bufferWatchdog)
                mainHandler.postDelayed(bufferWatchdog, 10_500L)
            }
            "ENDED" -> retryStream()
        }
    }

    /** A programme picked in the EPG dialog: with archive it plays in [EpgPlayerActivity]. */
    override fun onItemSelected(epgData: EpgData) {
        val stream = streams?.getOrNull(viewModel.selectedIndex.value ?: 0) ?: return
        if (epgData.has_archive == 1) {
            startActivity(Intent(this, EpgPlayerActivity::class.java)
                .putExtra(EpgPlayerActivity.EXTRA_STREAM, stream).putExtra(EpgPlayerActivity.EXTRA_EPG, epgData))
        } else {
            Toast.makeText(this, "This programme is not available", Toast.LENGTH_SHORT).show()
        }
    }

    /** Up/down switch to the previous/next channel; OK shows the overlay; right opens the EPG dialog. */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        val list = streams ?: return super.onKeyDown(keyCode, event)
        val index = viewModel.selectedIndex.value ?: 0
        val next = when (keyCode) {
            KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_CHANNEL_UP -> if (index > 0) index - 1 else list.lastIndex
            KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_CHANNEL_DOWN -> if (index < list.lastIndex) index + 1 else 0
            KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER -> {
                showOverlay()
                return true
            }
            KeyEvent.KEYCODE_DPAD_RIGHT -> {
                // The channel stops while the dialog is up and starts again when it closes.
                resetPlayer()
                // The dialog builds its days from this channel's EPG, not from the last one it showed.
                viewModel.epgTimesState.value = null
                EpgDataDialog(this, viewModel, index, sessionStore, this, fromPortal).apply {
                    setOnDismissListener(StreamSelectOnDismissListener(this@FullScreenVideoActivity, index))
                }.show()
                return true
            }
            else -> return super.onKeyDown(keyCode, event)
        }
        viewModel.selectedIndex.value = next
        reconnectAttempts = 0
        needsOverlay = true
        mainHandler.post(FullScreenUiUpdater(this, 2))
        mainHandler.post(FullScreenUiUpdater(this, 1))
        return true
    }

    override fun onDestroy() {
        mainHandler.removeCallbacksAndMessages(null)
        exoPlayer?.release()
        exoPlayer = null
        vlcPlayer?.release()
        vlcPlayer = null
        vlc?.release()
        vlc = null
        resetIjkPlayer()
        super.onDestroy()
    }
}
