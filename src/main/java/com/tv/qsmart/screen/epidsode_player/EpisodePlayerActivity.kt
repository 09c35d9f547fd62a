package com.tv.qsmart.screen.epidsode_player

import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Base64
import android.util.DisplayMetrics
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.MediaItem
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import app.di.HiltEpisodePlayerActivityBase
import app.session.SessionPlayList
import app.ui.guide.EpisodeAdapter
import app.ui.guide.EpisodePlayerListener
import app.ui.guide.EpisodeViewRunnable
import com.tv.qsmart.databinding.ActivityEpisodePlayerBinding
import com.tv.qsmart.model.Episode
import com.tv.qsmart.model.PlayList
import com.tv.qsmart.screen.season.PortalEpisodeActivity
import com.tv.qsmart.screen.series.PortalSeriesRepository
import com.tv.qsmart.util.ApiEndpoint
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.launch
import org.json.JSONObject
import org.videolan.libvlc.LibVLC
import org.videolan.libvlc.Media
import org.videolan.libvlc.MediaPlayer

/**
 * Plays the episode at "episodeIndex" of the season in "episode" (Xtream: built from the current
 * playlist; portal: "portal_final_url" with "portal_headers_json"), offers to resume where it was
 * left, lists the season's episodes (down), seeks ±10 s (left/right) and saves progress on pause.
 * The engine follows "vod_player".
 */
@AndroidEntryPoint
class EpisodePlayerActivity : HiltEpisodePlayerActivityBase() {

    @Inject lateinit var sessionPlayList: SessionPlayList

    val viewModel: EpisodePlayerViewModel by viewModels()
    lateinit var binding: ActivityEpisodePlayerBinding

    var exoPlayer: ExoPlayer? = null
    var vlc: LibVLC? = null
    var vlcPlayer: MediaPlayer? = null
    var useVlc = false
    var isActive = false
    var durationSeconds = 0L
    var durationText = ""
    /** Saved progress (percent) waiting for a known duration; null when there is nothing to resume. */
    var resumeProgress: Float? = null
    var streamUrl: String? = null

    val uiHandler = Handler(Looper.getMainLooper())
    private var episodes: Array<Episode> = emptyArray()
    private var portalMode = false
    private var portalStreamId = -1
    private var httpFactory: DefaultHttpDataSource.Factory? = null

    val progressUpdater: Runnable = object : Runnable {
        override fun run() {
            val pos: Long
            if (useVlc) {
                pos = vlcPlayer?.time ?: 0L
                val len = vlcPlayer?.length ?: 0L
                if (len > 0) {
                    durationSeconds = len / 1000
                    durationText = ApiEndpoint.formatDuration(len)
                    if (resumeProgress != null) applyResumePrompt()
                }
            } else {
                pos = exoPlayer?.currentPosition ?: 0L
            }
            if (durationSeconds > 0) {
                binding.tvTime.text = "${ApiEndpoint.formatDuration(pos)} / $durationText"
            }
            uiHandler.postDelayed(this, 1000)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityEpisodePlayerBinding.inflate(layoutInflater)
        setContentView(binding.root)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        @Suppress("UNCHECKED_CAST")
        episodes = (intent.getSerializableExtra("episode") as? Array<*>)?.filterIsInstance<Episode>()?.toTypedArray()
            ?: emptyArray()
        portalMode = intent.getBooleanExtra("portal_mode", false)
        portalStreamId = intent.getIntExtra("stream_id", -1)
        viewModel.episodeCount = episodes.size
        val index = intent.getIntExtra("episodeIndex", 0)

        useVlc = viewModel.vodPlayer == "vlc"
        if (useVlc) {
            val dm = DisplayMetrics()
            windowManager.defaultDisplay.getMetrics(dm)
            setupVlc(dm)
        } else {
            val headers = HashMap<String, String>()
            intent.getStringExtra("portal_headers_json")?.let { json ->
                try {
                    val o = JSONObject(json)
                    o.keys().forEach { k -> headers[k] = o.optString(k) }
                } catch (_: Exception) {}
            }
            val http = DefaultHttpDataSource.Factory()
                .setAllowCrossProtocolRedirects(true)
                .setDefaultRequestProperties(headers)
            httpFactory = http
            exoPlayer = ExoPlayer.Builder(this)
                .setMediaSourceFactory(DefaultMediaSourceFactory(http))
                .build()
            exoPlayer?.addListener(EpisodePlayerListener(this))
            binding.playerView.player = exoPlayer
        }

        binding.tbPlay.setOnCheckedChangeListener { _, paused ->
            if (paused) {
                if (useVlc) vlcPlayer?.pause() else exoPlayer?.pause()
            } else {
                if (useVlc) vlcPlayer?.play() else exoPlayer?.play()
            }
        }

        viewModel.lastPlayed.observe(this) { last ->
            // A negative length is the "nothing stored" placeholder.
            resumeProgress = last?.length?.takeIf { it > 0f }
            if (resumeProgress != null && durationSeconds > 0) applyResumePrompt()
        }

        if (episodes.isNotEmpty()) {
            binding.rvEpisodes.layoutManager =
                androidx.recyclerview.widget.LinearLayoutManager(this, androidx.recyclerview.widget.LinearLayoutManager.HORIZONTAL, false)
            binding.rvEpisodes.adapter = EpisodeAdapter(episodes.toList()) { _, position ->
                binding.scrollView.visibility = View.GONE
                playEpisode(position)
            }
        }

        // The series goes to Recently Watched, as each episode goes to its progress list.
        intent.getIntExtra(if (portalMode) "portal_series_id" else "series_id", -1)
            .takeIf { it != -1 }?.let { viewModel.saveSeriesPlayed(it) }

        if (portalMode) {
            binding.tvTitle.text = intent.getStringExtra("portalName") ?: ""
            viewModel.episodeIndex.value = index
            if (portalStreamId != -1) viewModel.sendLastPlayed(portalStreamId)
            intent.getStringExtra("portal_final_url")?.let { playUrl(it) }
        } else {
            playEpisode(index)
        }
        uiHandler.post(progressUpdater)
    }

    /**
     * Plays episode [position] of the season from the current playlist: an Xtream stream URL, or
     * for a portal the link resolved as PortalEpisodeActivity resolves it.
     */
    private fun playEpisode(position: Int) {
        val episode = episodes.getOrNull(position) ?: return
        val playList = sessionPlayList.currentPlayList ?: return
        viewModel.episodeIndex.value = position
        (binding.rvEpisodes.adapter as? EpisodeAdapter)?.selectedPosition = position
        binding.tvTitle.text = episode.title
        durationSeconds = 0L
        resumeProgress = null
        if (portalMode) {
            portalStreamId = PortalEpisodeActivity.buildStreamId(intent.getIntExtra("portal_series_id", 0),
                intent.getStringExtra("portal_season_id") ?: "", episode.episode_num)
            viewModel.sendLastPlayed(portalStreamId)
            lifecycleScope.launch { resolvePortalEpisode(playList, episode) }
            return
        }
        episode.id.toIntOrNull()?.let { viewModel.sendLastPlayed(it) }
        playUrl("${playList.url}/series/${playList.userName}/${playList.password}/${episode.id}.${episode.container_extension}")
    }

    /** The episode's create_link: the season's cmd with the episode number, then its headers and URL. */
    private suspend fun resolvePortalEpisode(playList: PlayList, episode: Episode) {
        val repository = PortalSeriesRepository(null)
        try {
            if (!repository.getAuthenticated(this, playList, false)) return
            val cmd = JSONObject(String(Base64.decode(episode.id, Base64.DEFAULT)))
                .put("episode", episode.episode_num.toInt()).put("type", "series")
            val result = repository.resolvePortalEpisodePlayback(this, playList,
                Base64.encodeToString(cmd.toString().toByteArray(), Base64.NO_WRAP)) ?: return
            httpFactory?.setDefaultRequestProperties(result.headers)
            playUrl(result.url.replace("ffmpeg ", ""))
        } catch (_: Exception) {
            binding.errorView.visibility = View.VISIBLE
        }
    }

    /** At the end of an episode the next one of the season plays; the last one stays. */
    fun playNextEpisode() {
        val current = viewModel.episodeIndex.value
        viewModel.nextEpisode()
        val next = viewModel.episodeIndex.value ?: return
        if (next != current) playEpisode(next)
    }

    fun setupVlc(dm: DisplayMetrics) {
        binding.playerView.visibility = View.GONE
        binding.surfaceView.visibility = View.VISIBLE
        vlc = LibVLC(this, ApiEndpoint.vlcOptions)
        vlcPlayer = MediaPlayer(vlc).apply {
            vlcVout.setWindowSize(dm.widthPixels, dm.heightPixels)
            vlcVout.setVideoView(binding.surfaceView)
            vlcVout.attachViews()
            setEventListener { event ->
                when (event.type) {
                    MediaPlayer.Event.Playing -> {
                        isActive = true
                        binding.errorView.visibility = View.GONE
                    }
                    MediaPlayer.Event.EncounteredError -> binding.errorView.visibility = View.VISIBLE
                    MediaPlayer.Event.EndReached -> playNextEpisode()
                    else -> Unit
                }
            }
        }
    }

    fun playUrl(url: String) {
        streamUrl = url
        binding.errorView.visibility = View.GONE
        if (useVlc) {
            val media = Media(vlc, Uri.parse(url))
            vlcPlayer?.setMedia(media)
            media.release()
            vlcPlayer?.play()
        } else {
            exoPlayer?.setMediaItem(MediaItem.fromUri(Uri.parse(url)))
            exoPlayer?.prepare()
            exoPlayer?.playWhenReady = true
        }
    }

    /** Offers to continue at the saved percentage of the now known duration. */
    fun applyResumePrompt() {
        val percent = resumeProgress ?: return
        resumeProgress = null
        if (durationSeconds <= 0 || percent >= 99f) return
        val targetMs = (percent / 100f * durationSeconds * 1000).toLong()
        AlertDialog.Builder(this)
            .setTitle("Resume")
            .setMessage("Continue from ${ApiEndpoint.formatDuration(targetMs)}?")
            .setPositiveButton("Resume") { _, _ ->
                if (useVlc) vlcPlayer?.setTime(targetMs) else exoPlayer?.seekTo(targetMs)
            }
            .setNegativeButton("Start over", null)
            .show()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        val listShown = binding.scrollView.visibility == View.VISIBLE
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> if (listShown) {
                uiHandler.post(EpisodeViewRunnable(this, 0))
                return true
            }
            KeyEvent.KEYCODE_DPAD_DOWN -> if (!listShown && episodes.isNotEmpty()) {
                binding.scrollView.visibility = View.VISIBLE
                uiHandler.post(EpisodeViewRunnable(this, 1))
                return true
            }
            KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE -> if (!listShown) {
                binding.tbPlay.isChecked = !binding.tbPlay.isChecked
                return true
            }
            KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT -> if (!listShown) {
                val step = if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) 10_000L else -10_000L
                val current = if (useVlc) vlcPlayer?.time ?: 0L else exoPlayer?.currentPosition ?: 0L
                val target = (current + step).coerceAtLeast(0L)
                if (useVlc) vlcPlayer?.setTime(target) else exoPlayer?.seekTo(target)
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onPause() {
        super.onPause()
        binding.tbPlay.isChecked = true
        val position = if (useVlc) vlcPlayer?.time ?: 0L else exoPlayer?.currentPosition ?: 0L
        val id = if (portalMode) portalStreamId
        else episodes.getOrNull(viewModel.episodeIndex.value ?: 0)?.id?.toIntOrNull() ?: -1
        if (id != -1 && durationSeconds > 0) {
            viewModel.saveLastPlayed(id, (100f * position / (durationSeconds * 1000)).coerceIn(0f, 100f))
        }
    }

    override fun onDestroy() {
        uiHandler.removeCallbacksAndMessages(null)
        exoPlayer?.release()
        exoPlayer = null
        vlcPlayer?.release()
        vlcPlayer = null
        vlc?.release()
        vlc = null
        super.onDestroy()
    }
}
