/*
 * Plays one movie on a TV screen, using either LibVLC drawing into a SurfaceView or a Media3
 * ExoPlayer inside a PlayerView; the choice is made once in onCreate from the view model's player
 * setting and kept in useVlc. onCreate builds the view binding by hand and creates one player. It
 * then either plays a portal URL from the intent at once, or asks the view model for stream info,
 * whose result builds the stream URL and calls playUrl. A main-thread handler runs a one-second
 * progress refresh and a ten-second overlay hide timer, and onDestroy removes both. D-pad keys
 * move a two-row focus model held in the view model: totalPages picks the seek bar row (0) or the
 * button row (1), and currentPage picks which of six buttons the center key acts on.
 */
package com.tv.qsmart.screen.movie_player

import android.content.ComponentName
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.DisplayMetrics
import android.view.KeyEvent
import android.view.SurfaceView
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.AppCompatToggleButton
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.common.Tracks
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import androidx.media3.ui.CaptionStyleCompat
import androidx.media3.ui.PlayerView
import androidx.core.content.ContextCompat
import androidx.viewbinding.ViewBindings
import android.content.pm.ActivityInfo
import binding.MoviePlayerBinding
import app.util.QueueCallback
import app.dispatch.ActivityCallbacks
import com.bumptech.glide.Glide
import com.tv.qsmart.R
import com.tv.qsmart.model.MovieStream
import com.tv.qsmart.model.MovieStreamInfo
import com.tv.qsmart.model.PlayList
import com.tv.qsmart.model.StreamLastPlayed
import com.tv.qsmart.model.StreamType
import com.tv.qsmart.network.ResponseState
import com.tv.qsmart.repository.NetworkService
import com.tv.qsmart.util.ApiEndpoint
import com.tv.qsmart.util.DialogHelper
import app.session.SessionPlayList
import dagger.hilt.android.AndroidEntryPoint
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import javax.inject.Inject
import org.videolan.libvlc.LibVLC
import org.videolan.libvlc.Media
import org.videolan.libvlc.MediaPlayer
import app.di.HiltMoviePlayerActivityBase
import movieplayer.MovieInfoCallback
import movieplayer.PlaybackListener
import movieplayer.ToggleListener

@AndroidEntryPoint
class MoviePlayerActivity : HiltMoviePlayerActivityBase() {
    companion object {
        const val defaultIndex = 0
        /**
         * Clears the background of all six control buttons, then gives the selector drawable to
         * the one matching page: 0 rewind, 1 play, 2 fast forward, 3 audio, 4 subtitles, 5
         * external player. Any other page value leaves every button cleared, so at most one button
         * is highlighted after a call.
         */
        fun highlightControl(activity: MoviePlayerActivity, page: Int) {
            activity.binding.btnPlay.setBackgroundColor(activity.resources.getColor(android.R.color.transparent))
            activity.binding.btnFastrewind.setBackgroundColor(activity.resources.getColor(android.R.color.transparent))
            activity.binding.btnFastfor.setBackgroundColor(activity.resources.getColor(android.R.color.transparent))
            activity.binding.btnAudioTrack.setBackgroundColor(activity.resources.getColor(android.R.color.transparent))
            activity.binding.btnSubtitleTrack.setBackgroundColor(activity.resources.getColor(android.R.color.transparent))
            activity.binding.btnPlayExternal.setBackgroundColor(activity.resources.getColor(android.R.color.transparent))
            when (page) {
                0 -> activity.binding.btnFastrewind.setBackground(ContextCompat.getDrawable(activity, R.drawable.search_selector))
                1 -> activity.binding.btnPlay.setBackground(ContextCompat.getDrawable(activity, R.drawable.search_selector))
                2 -> activity.binding.btnFastfor.setBackground(ContextCompat.getDrawable(activity, R.drawable.search_selector))
                3 -> activity.binding.btnAudioTrack.setBackground(ContextCompat.getDrawable(activity, R.drawable.search_selector))
                4 -> activity.binding.btnSubtitleTrack.setBackground(ContextCompat.getDrawable(activity, R.drawable.search_selector))
                5 -> activity.binding.btnPlayExternal.setBackground(ContextCompat.getDrawable(activity, R.drawable.search_selector))
            }

        }

        /**
         * Turns the saved progress in pendingSeekPosition and the known duration into a
         * millisecond time, then seeks whichever player is active.
         */
        fun applyPendingSeek(activity: MoviePlayerActivity) {
            // Nothing is pending, so there is nothing to seek.
            val pos = activity.pendingSeekPosition ?: return
            val dur = activity.durationSeconds
            // While the duration is still unknown (0), the pending value is kept so that a later
            // call can apply it.
            if (dur > 0) {
                // pos is the saved progress percentage, dur is in seconds
                if (activity.useVlc) {
                    val seekMs = (pos.toInt() * dur / 0.1).toLong()
                    activity.vlcPlayer?.setTime(seekMs)
                } else {
                    val seekMs = (pos.toInt() * dur / 0.1).toLong()
                    activity.exoPlayer?.seekTo(seekMs)
                }
                // Cleared only after a seek, so each saved position is applied at most once.
                activity.pendingSeekPosition = null
            }
        }
    }

    /**
     * Filled by hand in onCreate from views looked up in the inflated layout, so nothing may touch
     * it before that point.
     */
    lateinit var binding: MoviePlayerBinding
    var playList: PlayList? = null
    var streamId: Int? = null
    var libVlc: LibVLC? = null
    var vlcPlayer: MediaPlayer? = null
    var exoPlayer: ExoPlayer? = null
    /**
     * Set once in onCreate; every playback path checks it, and only the matching player field
     * (vlcPlayer or exoPlayer) is ever created.
     */
    var useVlc = false
    /**
     * Read by the lastPlayed observer to decide whether an ExoPlayer seek can be applied at once
     * or has to wait.
     */
    var playerReady = false
    /**
     * Saved progress waiting for a known duration; null means no seek is pending.
     */
    var pendingSeekPosition: Float? = null

    @Inject
    lateinit var sessionPlayList: SessionPlayList
    /**
     * Main-looper handler, so both runnables touch views on the UI thread.
     */
    val handler = Handler(Looper.getMainLooper())
    /**
     * 0 means unknown; it is seeded from the runtime extra or the stream info and then overwritten
     * by progressRunnable once the player reports a length.
     */
    var durationSeconds = 0L
    var durationText = ""
    /**
     * Flipped by the center key on the play button and copied into tbPlay, so the toggle's checked
     * state stands for paused.
     */
    var paused: Boolean = false
    /**
     * Stream list used to pick a stream by index when the intent carries no direct URL.
     */
    var movieStreams: Array<MovieStream>? = null

    val viewModel: MoviePlayerViewModel by viewModels()
    /**
     * Hides the title and info overlay; showControls reposts it each time a key is pressed.
     */
    val hideControlsRunnable = Runnable { binding.metaInfo.visibility = View.GONE }
    /**
     * Last URL given to playUrl, handed on to external players.
     */
    var videoUrl: String? = null

    /**
     * With no external player configured, shows the system chooser for the URL as video; otherwise
     * sends an intent aimed at the configured package, and if that launch throws, offers a dialog
     * that leads to the store page for that package.
     */
    fun openExternalPlayer() {
        val playerPackage = viewModel.externalPlayerUri
        // A null or empty setting means no preferred player, so any app that handles video is
        // offered.
        if (playerPackage.isNullOrEmpty()) {
            try {
                val uriVideo = Uri.parse(videoUrl)
                val intent = Intent(Intent.ACTION_VIEW)
                intent.setDataAndTypeAndNormalize(uriVideo, "video/*")
                startActivity(Intent.createChooser(intent, "Play video..."))
            } catch (e: Exception) {
                // Reached when building or starting the chooser throws, for example when no app
                // can handle the intent.
                Toast.makeText(this, "No video players found", Toast.LENGTH_SHORT).show()
            }
            // Stops here so the package-specific branch below does not also run.
            return
        }

        try {
            val uriVideo = Uri.parse(videoUrl)
            val intent = Intent(Intent.ACTION_VIEW)
            intent.setDataAndTypeAndNormalize(uriVideo, "video/*")

            // The package string is matched by substring: the vlc branch names an exact activity
            // and asks it not to start from the beginning, the mx branch passes the title and asks
            // for a result, and any other package only gets the data and type.
            when {
                playerPackage.contains("vlc") -> {
                    intent.setPackage("org.videolan.vlc")
                    intent.component = ComponentName("org.videolan.vlc", "org.videolan.vlc.gui.video.VideoPlayerActivity")
                    intent.putExtra("from_start", false)
                    intent.putExtra("title", binding.tvTitle.text.toString())
                }
                playerPackage.contains("mx") -> {
                    intent.setPackage(playerPackage)
                    intent.putExtra("title", binding.tvTitle.text.toString())
                    intent.putExtra("return_result", true)
                }
                else -> {
                    intent.setPackage(playerPackage)
                }
            }
            // A new task is needed because the intent targets another app's activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
        } catch (e: Exception) {
            // The dialog names one of two players, chosen only by whether the package contains
            // "vlc"; any other package gets the second name.
            val playerName = if (playerPackage.contains("vlc")) "VLC for Android" else "MX Player"
            DialogHelper.showDialog(this, "Install External Player", "The selected player ($playerName) is not installed.\n\nPlease install it to use this feature.", 0, "Go to Store", "Cancel",
                {
                    try {
                        // A failure to open the store is ignored, so the dialog just closes.
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$playerPackage")))
                    } catch (e: Exception) {
                    }
                }, null, 328)
        }
    }

    /**
     * Stores the URL, hides the CC badge until track info arrives, and starts playback on
     * whichever player useVlc selects.
     */
    fun playUrl(url: String) {
        videoUrl = url
        binding.tvCCBadge.visibility = View.GONE
        if (useVlc) {
            // Hardware decoding is requested together with caching and clock options before the
            // media is handed to the player.
            val media = Media(libVlc, Uri.parse(url))
            media.setHWDecoderEnabled(true, false)
            media.addOption(":codec=mediacodec_ndk")
            media.addOption(":avcodec-hw=mediacodec_ndk")
            media.addOption(":file-caching=800")
            media.addOption(":clock-jitter=0")
            media.addOption(":clock-synchro=0")
            media.addOption(":avcodec-fast")
            vlcPlayer?.setMedia(media)
            // LibVLC media objects are reference counted and the player holds its own reference
            // after setMedia, so the local one is released before play.
            media.release()
            vlcPlayer?.play()
        } else {
            val uri = Uri.parse(url)
            // ExoPlayer needs setMediaItem and prepare before playWhenReady, so that playback
            // starts once enough data is buffered.
            val mediaItem = MediaItem.Builder().setUri(uri).build()
            exoPlayer?.setMediaItem(mediaItem)
            exoPlayer?.prepare()
            exoPlayer?.playWhenReady = true
            binding.playerView.player = exoPlayer
            // White outlined captions with no background; embedded styles and sizes are switched
            // off so this style wins over the stream's own.
            binding.playerView.subtitleView?.apply {
                setStyle(CaptionStyleCompat(Color.WHITE, Color.TRANSPARENT, Color.TRANSPARENT, CaptionStyleCompat.EDGE_TYPE_OUTLINE, Color.BLACK, null))
                setApplyEmbeddedStyles(false)
                setApplyEmbeddedFontSizes(false)
            }
            // A from_start launch skips the last-played update; otherwise it runs only when a
            // stream id is already known.
            if (!intent.getBooleanExtra("from_start", false)) {
                streamId?.let { sid ->
                    viewModel.updateLastPlayed(sid)
                }
            }
        }
    }

    /**
     * Sets up views, the chosen player, intent handling, LiveData observers and the seek bar, in
     * that order; the observers and listeners rely on the player and binding created above them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflated with no parent; setContentView below attaches it.
        val rootView = layoutInflater.inflate(R.layout.actvity_movie_player, null, false)

        // Fails with the missing view's resource name, like generated view binding code
        fun requireChild(id: Int): View {
            val child: View? = ViewBindings.findChildViewById(rootView, id)
            return child ?: throw NullPointerException("Missing required view with ID: " + rootView.resources.getResourceName(id))
        }

        val btnAudioTrack = requireChild(R.id.btn_audio_track) as LinearLayout
        val btnFastfor = requireChild(R.id.btn_fastfor) as LinearLayout
        val btnFastrewind = requireChild(R.id.btn_fastrewind) as LinearLayout
        // Looked up only to check that the view exists; the result is not kept in the binding.
        requireChild(R.id.btn_forward) as LinearLayout
        val btnPlay = requireChild(R.id.btn_play) as LinearLayout
        val btnPlayExternal = requireChild(R.id.btn_play_external) as LinearLayout
        requireChild(R.id.btn_rewind) as LinearLayout
        val btnSubtitleTrack = requireChild(R.id.btn_subtitle_track) as LinearLayout
        val root = rootView as ConstraintLayout
        val icon = requireChild(R.id.icon) as AppCompatImageView
        requireChild(R.id.icon1) as CardView
        val ivProfileIcon = requireChild(R.id.iv_profile_icon) as AppCompatImageView
        val metaInfo = requireChild(R.id.meta_info) as ConstraintLayout
        val playError = requireChild(R.id.playError) as AppCompatTextView
        val playerView = requireChild(R.id.player_view) as PlayerView
        val progress = requireChild(R.id.progress) as AppCompatSeekBar
        val progressLayout = requireChild(R.id.progress_layout) as RelativeLayout
        val surfaceView = requireChild(R.id.surface_view) as SurfaceView
        requireChild(R.id.tb_fastfor) as AppCompatToggleButton
        val tbPlay = requireChild(R.id.tb_play) as AppCompatToggleButton
        requireChild(R.id.tb_rewind) as AppCompatToggleButton
        requireChild(R.id.textview_previous) as TextView
        val tvCCBadge = requireChild(R.id.tvCCBadge) as AppCompatTextView
        val tvDuration = requireChild(R.id.tv_duration) as AppCompatTextView
        requireChild(R.id.tv_next) as TextView
        val tvProfileName = requireChild(R.id.tv_profile_name) as AppCompatTextView
        val tvResolution = requireChild(R.id.tvResolution) as AppCompatTextView
        val tvTitle = requireChild(R.id.tvTitle) as AppCompatTextView
        requireChild(R.id.view)

        // The argument order has to match the MoviePlayerBinding constructor, since every view is
        // passed by position.
        binding = MoviePlayerBinding(root, btnAudioTrack, btnFastfor, btnFastrewind, btnPlay, btnPlayExternal,
            btnSubtitleTrack, icon, ivProfileIcon, metaInfo, playError, playerView, progress, progressLayout,
            surfaceView, tbPlay, tvCCBadge, tvDuration, tvProfileName, tvResolution, tvTitle)
        setContentView(root)
        // HDR color mode needs API 26, so older devices keep the default mode.
        if (Build.VERSION.SDK_INT >= 26) {
            window.colorMode = ActivityInfo.COLOR_MODE_HDR
        }
        // A runtime from the portal gives a first duration before the player knows one, for
        // example 95 minutes becomes 5700 seconds; 0 or a missing extra leaves the duration
        // unknown.
        val runtimeMinutes = intent.getIntExtra("portalRuntimeMinutes", 0)
        if (runtimeMinutes > 0) {
            durationSeconds = runtimeMinutes * 60L
            durationText = ApiEndpoint.formatDuration(durationSeconds * 1000)
        }
        // Only the exact value "vlc" selects LibVLC; any other value, null included, selects
        // ExoPlayer.
        useVlc = viewModel.vodPlayer == "vlc"
        playList = sessionPlayList.currentPlayList
        playList?.let { playList ->
            binding.tvProfileName.text = playList.nick

            val avatars = arrayOf(R.drawable.icon_user, R.drawable.icon_user1, R.drawable.icon_user2, R.drawable.icon_user3, R.drawable.icon_user4)
            // Finds this playlist's position in the session list by URL and nick; a miss (-1) or a
            // null list becomes 0, and the index wraps over the five avatars, so index 7 picks the
            // third one.
            val currentIndex = (sessionPlayList.playLists?.indexOfFirst {
                it.url == playList.url && it.nick == playList.nick
            } ?: 0).coerceAtLeast(0)
            val avatarRes = avatars[currentIndex % avatars.size]
            binding.ivProfileIcon.setImageResource(avatarRes)
            binding.ivProfileIcon.visibility = View.VISIBLE
        }
        // Screen size in pixels, used only to size the LibVLC video window.
        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)

        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        if (useVlc) {
            binding.surfaceView.visibility = View.VISIBLE
            binding.playerView.visibility = View.GONE
            // Builds the LibVLC instance with shared options and attaches its video output to the
            // SurfaceView; the views are detached again in onDestroy.
            libVlc = LibVLC(this, ApiEndpoint.vlcOptions)
            vlcPlayer = MediaPlayer(libVlc)
            val vout = vlcPlayer?.vlcVout
            vout?.setWindowSize(displayMetrics.widthPixels, displayMetrics.heightPixels)
            vout?.setVideoView(binding.surfaceView)
            vout?.attachViews()
        } else {
            binding.surfaceView.visibility = View.GONE
            binding.playerView.visibility = View.VISIBLE
            // Extension renderers are preferred over the platform decoders when both can play a
            // format.
            val renderersFactory = DefaultRenderersFactory(this).setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER)
            val trackSelector = DefaultTrackSelector(this)
            exoPlayer = ExoPlayer.Builder(this, renderersFactory).setTrackSelector(trackSelector).build()
            // On each track change, shows the CC badge when any text group has tracks, and fades
            // the audio and subtitle buttons to 0.1 alpha when there is at most one text group and
            // at most one audio group; the buttons stay visible and focusable either way.
            exoPlayer?.addListener(object : Player.Listener {
                override fun onTracksChanged(tracks: Tracks) {
                    val hasSubtitles = tracks.groups.any { it.type == C.TRACK_TYPE_TEXT && it.length > 0 }
                    binding.tvCCBadge.visibility = if (hasSubtitles) View.VISIBLE else View.GONE

                    binding.btnSubtitleTrack.visibility = View.VISIBLE
                    binding.btnAudioTrack.visibility = View.VISIBLE

                    val textGroupCount = tracks.groups.count { it.type == C.TRACK_TYPE_TEXT && it.mediaTrackGroup.length > 0 }
                    val audioGroupCount = tracks.groups.count { it.type == C.TRACK_TYPE_AUDIO && it.mediaTrackGroup.length > 0 }

                    if (textGroupCount <= 1 && audioGroupCount <= 1) {
                        binding.btnSubtitleTrack.visibility = View.VISIBLE
                        binding.btnSubtitleTrack.alpha = 0.1f
                        binding.btnAudioTrack.visibility = View.VISIBLE
                        binding.btnAudioTrack.alpha = 0.1f
                        viewModel.maxRetries = 6
                    } else {
                        viewModel.maxRetries = 6
                    }
                }
            })
        }

        // Playback events go to a separate listener object per player type, registered after the
        // player exists.
        if (useVlc) {
            vlcPlayer?.setEventListener(ActivityCallbacks(this))
        } else {
            exoPlayer?.addListener(PlaybackListener(this))
        }

        val extras = intent.extras
        extras?.let { args ->
            val url = args.getString("portalUrl")
            val name = args.getString("portalName")
            val poster = args.getString("portalPoster")
            val rating = args.getString("portalRating")
            val added = args.getString("portalAdded")
            // With no direct URL the stream list comes from the intent, then the shared holder,
            // then an empty array; a failing cast in this block is swallowed and leaves
            // movieStreams null.
            if (url.isNullOrBlank()) {
                try {
                    movieStreams = args.getSerializable("movieStream") as? Array<MovieStream> ?: shared.StreamHolder.streams ?: emptyArray()
                } catch (e: Exception) {
                }

                val streamIndex = args.getInt("streamIndex", -1)
                movieStreams?.let { movieStreams ->
                    if (movieStreams.isNotEmpty() && streamIndex in movieStreams.indices) {
                        viewModel.selectedIndex.value = streamIndex
                        viewModel.fetchStreamInfo(movieStreams[streamIndex])
                    }
                }
            } else {
                // Direct-URL launch: the title falls back to "Movie", and playback starts at once
                // without waiting for stream info.
                binding.tvTitle.text = name ?: "Movie"
                Glide.with(this).load(poster).error(R.drawable.error_place_holder).into(binding.icon)
                // -1 is the marker for a missing stream_id, so no id means no last-played update
                // and no info fetch.
                val sid = args.getInt("stream_id", -1).takeIf { it != -1 }
                sid?.let {
                    streamId = it
                    if (!args.getBoolean("from_start", false)) {
                        viewModel.updateLastPlayed(it)
                    }
                    // A MovieStream built from the intent extras, with "0.0" for a missing rating
                    // and "0" for a missing added value, so that the info fetch can go ahead.
                    val fallback = MovieStream(it, playList?.id ?: 0, name, "vod", poster, rating ?: "0.0", "0", added ?: "0")
                    viewModel.fetchStreamInfo(fallback)
                }
                playUrl(url)
            }
        }

        // Only a Success result with info does anything; its info replaces the id, duration,
        // poster and title, and then the stream URL is rebuilt and played.
        viewModel.movieStreamInfoState.observe(this) { result ->
            when (result) {
                is ResponseState.Success -> {
                    val response = result.response as MovieStreamInfo
                    response.info?.let { info ->
                        streamId = info.stream_id
                        durationText = info.duration
                        durationSeconds = info.duration_secs
                        binding.icon.let { Glide.with(this).load(info.movie_image).error(R.drawable.error_place_holder).into(it) }
                        binding.tvTitle.text = response.movieData?.name
                        // Ratings above 5 are taken to be on a ten-point scale and halved, so
                        // "8.4" shows as "4.2" and "3.5" stays "3.5"; empty, "0", "null" or
                        // unparsable input becomes "n/a", or "0.0" when toFloatOrNull fails.
                        val rating = info.rating?.takeIf { it.isNotEmpty() && it != "0" && it != "null" }?.let {
                            try {
                                val raw = it.toFloatOrNull() ?: 0f
                                if (raw > 5f) String.format(Locale.US, "%.1f", raw / 2) else String.format(Locale.US, "%.1f", raw)
                            } catch (e: Exception) { "n/a" }
                        } ?: "n/a"
                        // All-digit values are kept as they are; otherwise the full date-time
                        // pattern is tried first and then the date-only one, both read as UTC and
                        // turned into epoch seconds; anything else becomes "0".
                        val added = info.added?.takeIf { it.isNotEmpty() && it != "0" }?.let { raw ->
                            if (raw.matches(Regex("\\d+"))) raw
                            else {
                                try {
                                    val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                                    sdf.timeZone = TimeZone.getTimeZone("UTC")
                                    (sdf.parse(raw)?.time?.div(1000) ?: 0L).toString()
                                } catch (e: Exception) {
                                    try {
                                        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                                        sdf.timeZone = TimeZone.getTimeZone("UTC")
                                        (sdf.parse(raw)?.time?.div(1000) ?: 0L).toString()
                                    } catch (e: Exception) { "0" }
                                }
                            }
                        } ?: "0"
                        // Rebuilt from the info response so that the view model holds the full
                        // stream data, with "0" when there is no category.
                        val movieStream = MovieStream(
                            info.stream_id ?: 0,
                            0,
                            response.movieData?.name,
                            "vod",
                            info.movie_image,
                            rating,
                            info.category_id ?: "0",
                            added
                        )
                        viewModel.fetchStreamInfo(movieStream)
                        playList?.let {
                            // The stream URL is the playlist base followed by /movie/, the user
                            // name, the password and then the stream id and extension; with no
                            // playlist nothing plays.
                            val videoUrl = it.url + "/movie/" + it.userName + "/" + it.password + "/" +
                                info.stream_id + "." + info.extension
                            playUrl(videoUrl)
                        }
                    }
                }
                else -> {}
            }
        }

        // The saved length is treated as a percentage: LibVLC first jumps by fraction (50 becomes
        // 0.5), then the pending seek is tried; ExoPlayer seeks at once only when playerReady is
        // set, otherwise the value stays pending.
        viewModel.lastPlayed.observe(this) { progress ->
            pendingSeekPosition = progress.length
            if (useVlc) {
                vlcPlayer?.setPosition(progress.length / 100f)
                applyPendingSeek(this)
            } else if (playerReady) {
                applyPendingSeek(this)
            }
        }

        // Starts the one-second progress loop, which keeps rescheduling itself until onDestroy
        // removes it.
        handler.post(progressRunnable)
        binding.tbPlay.setOnCheckedChangeListener(ToggleListener(this))

        // Each page change moves the button highlight to match.
        viewModel.currentPage.observe(this) { currentPage ->
            highlightControl(this, currentPage)
        }
        binding.btnPlay.requestFocus()
        // Row 0 moves focus to the seek bar and clears every button highlight; row 1 gives focus
        // back to the buttons and restores the highlight for the current page.
        viewModel.totalPages.observe(this) { totalPages ->
            when (totalPages) {
                0 -> {
                    binding.progressLayout.background = ContextCompat.getDrawable(this, R.drawable.button_background)
                    binding.btnPlay.setBackgroundColor(resources.getColor(android.R.color.transparent))
                    binding.btnFastrewind.setBackgroundColor(resources.getColor(android.R.color.transparent))
                    binding.btnFastfor.setBackgroundColor(resources.getColor(android.R.color.transparent))
                    binding.btnSubtitleTrack.setBackgroundColor(resources.getColor(android.R.color.transparent))
                    binding.btnAudioTrack.setBackgroundColor(resources.getColor(android.R.color.transparent))
                    binding.btnPlayExternal.setBackgroundColor(resources.getColor(android.R.color.transparent))
                    binding.progress.requestFocus()
                }
                1 -> {
                    binding.progress.clearFocus()
                    binding.progressLayout.setBackgroundColor(ContextCompat.getColor(this, android.R.color.transparent))
                    viewModel.currentPage.value?.let { highlightControl(this, it) }
                }
            }
        }

        // Each newly selected index requests movie info for that stream; the callback reports back
        // to the view model, whose result reaches the movieStreamInfoState observer above.
        viewModel.selectedIndex.observe(this) { streamIndex ->
            movieStreams?.let { movieStreams ->
                playList?.let { playList ->
                    val url = ApiEndpoint.vodInfoUrl(playList, movieStreams[streamIndex].stream_id)
                    (viewModel.networkService as NetworkService).getMovieInfo(url, MovieInfoCallback(viewModel))
                }
            }
        }

        // The overlay is shown on launch and hides after the usual delay.
        showControls()

        binding.progress.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Only moves started by the user seek; the progress updates made by
                // progressRunnable pass false and are ignored here.
                if (fromUser) {
                    if (useVlc) {
                        vlcPlayer?.setTime((seekBar.progress * durationSeconds / 0.1).toLong())
                        val currentTime = vlcPlayer?.time ?: 0L
                        binding.tvDuration.text = "${ApiEndpoint.formatDuration(currentTime)} / $durationText"
                    } else {
                        // The bar runs from 0 to 100, so with a 600 second duration, progress 50
                        // seeks to 300 seconds, which is 300000 ms.
                        val seconds = (durationSeconds * progress) / 100
                        exoPlayer?.seekTo(seconds * 1000)
                        val currentPositionTime = exoPlayer?.currentPosition ?: 0L
                        binding.tvDuration.text = "${ApiEndpoint.formatDuration(currentPositionTime)} / $durationText"
                    }
                }
            }
            // The refresh loop stops while the user drags, so it cannot overwrite the thumb
            // position.
            override fun onStartTrackingTouch(sb: SeekBar?) {
                handler.removeCallbacks(progressRunnable)
            }
            // Restarts the loop once the drag ends; the removal in onStartTrackingTouch keeps this
            // from running two loops.
            override fun onStopTrackingTouch(sb: SeekBar?) {
                handler.post(progressRunnable)
            }
        })
    }

    /**
     * Once a second, reads the position and length in milliseconds from the active player, updates
     * the duration when the length is known, then sets the bar to the percentage played and the
     * time label.
     */
    val progressRunnable = object : Runnable {
        override fun run() {
            try {
                if (useVlc) {
                    val pos = vlcPlayer?.time ?: 0L
                    val len = vlcPlayer?.length ?: 0L
                    // A length of 0 or less means unknown, so the earlier duration is kept.
                    if (len > 0) {
                        durationSeconds = len / 1000
                        durationText = ApiEndpoint.formatDuration(len)
                    }
                    if (durationSeconds > 0) {
                        // For example, 300000 ms played out of 600 seconds gives 100 * 300000 /
                        // 600000 = 50.
                        binding.progress.progress = (100 * pos / (durationSeconds * 1000)).toInt()
                        binding.tvDuration.text = "${ApiEndpoint.formatDuration(pos)} / $durationText"
                    }
                } else {
                    val pos = exoPlayer?.currentPosition ?: 0L
                    val len = exoPlayer?.duration ?: 0L
                    if (len > 0) {
                        durationSeconds = len / 1000
                        durationText = ApiEndpoint.formatDuration(len)
                    }
                    if (durationSeconds > 0) {
                        val progress = (100 * pos / (durationSeconds * 1000)).toInt()
                        binding.progress.progress = progress
                        binding.tvDuration.text = "${ApiEndpoint.formatDuration(pos)} / $durationText"
                    }
                }
            } catch (e: Exception) {}
            // Rescheduled outside the try, so one failed refresh does not stop the loop.
            handler.postDelayed(this, 1000)
        }
    }

    /**
     * Every key-down except Back shows the overlay; on the button row the center or Enter key runs
     * the action for the current page, and the event is always passed on to super, so onKeyDown
     * still runs.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (event.action == KeyEvent.ACTION_DOWN) {
            if (event.keyCode != KeyEvent.KEYCODE_BACK) {
                showControls()
            }
            when (event.keyCode) {
                KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER -> {
                    // Center presses on the seek bar row run no button action.
                    if (viewModel.totalPages.value == 1) {
                        viewModel.currentPage.value?.let { page ->
                            when (page) {
                                0 -> {
                                    val current = if (useVlc) vlcPlayer?.time ?: 0L else exoPlayer?.currentPosition ?: 0L
                                    // Back ten seconds, stopping at 0: a position of 4000 ms goes
                                    // to 0.
                                    val target = (current - 10000).coerceAtLeast(0)
                                    if (useVlc) vlcPlayer?.setTime(target) else exoPlayer?.seekTo(target)
                                }
                                1 -> {
                                    paused = !paused
                                    // Changing the toggle is what reaches the player, through the
                                    // listener set on tbPlay.
                                    binding.tbPlay.isChecked = paused
                                }
                                2 -> {
                                    val duration = if (useVlc) vlcPlayer?.length ?: 0L else exoPlayer?.duration ?: 0L
                                    val current = if (useVlc) vlcPlayer?.time ?: 0L else exoPlayer?.currentPosition ?: 0L
                                    // Forward ten seconds, capped at the player's reported length.
                                    val target = (current + 10000).coerceAtMost(duration)
                                    if (useVlc) vlcPlayer?.setTime(target) else exoPlayer?.seekTo(target)
                                }
                                3 -> {
                                    // Page 3 opens the external player while maxRetries is below
                                    // 6, and the audio track list otherwise.
                                    if (viewModel.maxRetries < 6) {
                                        openExternalPlayer()
                                    } else {
                                        showTrackDialog("audio")
                                    }
                                }
                                4 -> showTrackDialog("text")
                                5 -> {
                                    openExternalPlayer()
                                }
                                else -> {}
                            }
                        }
                    }
                }
            }
        }
        return super.dispatchKeyEvent(event)
    }

    /**
     * Shows the overlay and restarts its ten-second hide timer, so repeated key presses keep it on
     * screen.
     */
    fun showControls() {
        binding.metaInfo.visibility = View.VISIBLE
        handler.removeCallbacks(hideControlsRunnable)
        handler.postDelayed(hideControlsRunnable, 10000)
    }

    /**
     * Lists the ExoPlayer tracks of one type in a single-choice dialog and applies the choice as a
     * track selection override; with LibVLC (no exoPlayer) it returns at once.
     */
    fun showTrackDialog(type: String) {
        val player = exoPlayer ?: return
        val audioType = if (type == "audio") C.TRACK_TYPE_AUDIO else C.TRACK_TYPE_TEXT

        val groups = player.currentTracks.groups.filter { it.type == audioType }
        // Flattens every group into (group, track index) pairs; forced subtitle tracks are left
        // out, audio tracks never are.
        val allTracks = groups.flatMapIndexed { _, group ->
            (0 until group.mediaTrackGroup.length).mapNotNull { trackIndex ->
                if ((group.getTrackFormat(trackIndex).selectionFlags and C.SELECTION_FLAG_FORCED) != 0 && audioType == C.TRACK_TYPE_TEXT) {
                    null
                } else {
                    group to trackIndex
                }
            }
        }

        val labels = mutableListOf<String>()
        // Subtitle lists start with an off entry, so every track label sits one position later
        // than its index in allTracks.
        if (audioType == C.TRACK_TYPE_TEXT) {
            labels.add("Subtitle Off")
        }
        labels.addAll(allTracks.map { (group, idx) ->
            val format = group.getTrackFormat(idx)
            val language = format.language?.let { Locale(it).displayName } ?: "Unknown"
            val label = format.label ?: ""
            if (label.isNotEmpty()) "$language ($label)" else language
        })

        // Disabled text maps to the off entry; otherwise the first selected track is marked,
        // shifted by one for subtitles, and 0 is the fallback when nothing is selected.
        val isTextDisabled = player.trackSelectionParameters.disabledTrackTypes.contains(audioType)
        val currentlySelectedIndex = if (audioType == C.TRACK_TYPE_TEXT) {
            if (isTextDisabled) {
                0
            } else {
                val activeIndex = allTracks.indexOfFirst { (g, i) -> g.isTrackSelected(i) }
                if (activeIndex != -1) activeIndex + 1 else 0
            }
        } else {
            allTracks.indexOfFirst { (g, i) -> g.isTrackSelected(i) }.let { if (it != -1) it else 0 }
        }

        DialogHelper.showSingleChoiceDialog(this, if (type == "audio") "Audio" else "Subtitles", labels, currentlySelectedIndex) { which: Int ->
            val builder = player.trackSelectionParameters.buildUpon()
            // For subtitles the first entry is "Subtitle Off"
            if (audioType == C.TRACK_TYPE_TEXT && which == 0) {
                builder.setTrackTypeDisabled(audioType, true)
            } else {
                // Undoes the shift for subtitles: choosing entry 2 picks allTracks[1], while for
                // audio entry 2 picks allTracks[2].
                val (group, trackIndex) = allTracks[if (audioType == C.TRACK_TYPE_TEXT) which - 1 else which]
                // The type is enabled again first, so a choice made after subtitles were turned
                // off takes effect.
                builder.setTrackTypeDisabled(audioType, false)
                builder.setOverrideForType(TrackSelectionOverride(group.mediaTrackGroup, trackIndex))
            }
            // The new parameters take effect when assigned back to the player.
            player.trackSelectionParameters = builder.build()
        }
    }

    /**
     * Moves focus between rows and buttons, handles the media keys, and lets Back first close the
     * overlay before it can leave the screen.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Focus leaves the seek bar on every key; the totalPages observer asks for it again when
        // row 0 is chosen.
        binding.progress.clearFocus()
        when (keyCode) {
            KeyEvent.KEYCODE_DPAD_LEFT -> {
                if (viewModel.totalPages.value == 1) {
                    viewModel.currentPage.value?.let {
                        if (it > 0) {
                            viewModel.currentPage.value = it - 1
                        }
                    }
                }
            }
            KeyEvent.KEYCODE_DPAD_RIGHT -> {
                if (viewModel.totalPages.value == 1) {
                    viewModel.currentPage.value?.let {
                        // Right stops at page maxRetries - 1, so with maxRetries at 6 the last
                        // reachable page is 5, the external player button.
                        if (viewModel.maxRetries - 1 > it) {
                            viewModel.currentPage.value = it + 1
                        }
                    }
                }
            }
            // Up and Down keep totalPages between 0 (seek bar) and 1 (buttons).
            KeyEvent.KEYCODE_DPAD_UP -> {
                viewModel.totalPages.value?.let { page ->
                    if (page > 0) {
                        viewModel.totalPages.value = page - 1
                    }
                }
            }
            KeyEvent.KEYCODE_DPAD_DOWN -> {
                viewModel.totalPages.value?.let { page ->
                    if (1 > page) {
                        viewModel.totalPages.value = page + 1
                    }
                }
            }
            // Media keys set the play toggle, move the highlight with postValue, focus the
            // matching button and return true, so super does not see them.
            KeyEvent.KEYCODE_MEDIA_PAUSE -> {
                binding.tbPlay.isChecked = true
                viewModel.currentPage.postValue(1)
                binding.btnPlay.requestFocus()
                return true
            }
            KeyEvent.KEYCODE_MEDIA_PLAY -> {
                binding.tbPlay.isChecked =false
                viewModel.currentPage.postValue(1)
                binding.btnPlay.requestFocus()
                return true
            }
            KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE -> {
                binding.tbPlay.isChecked = !binding.tbPlay.isChecked
                viewModel.currentPage.postValue(1)
                binding.btnPlay.requestFocus()
                return true
            }
            // Same ten-second seek as the center key on page 0, but it also moves the highlight to
            // the rewind button.
            KeyEvent.KEYCODE_MEDIA_REWIND->{
                val current = if (useVlc) vlcPlayer?.time ?: 0L else exoPlayer?.currentPosition ?: 0L
                val target = (current - 10000).coerceAtLeast(0)
                if (useVlc) vlcPlayer?.setTime(target) else exoPlayer?.seekTo(target)
                viewModel.currentPage.postValue(0)
                binding.btnFastrewind.requestFocus()
                return true
            }
            KeyEvent.KEYCODE_MEDIA_FAST_FORWARD->{
                val duration = if (useVlc) vlcPlayer?.length ?: 0L else exoPlayer?.duration ?: 0L
                val current = if (useVlc) vlcPlayer?.time ?: 0L else exoPlayer?.currentPosition ?: 0L
                val target = (current + 10000).coerceAtMost(duration)
                if (useVlc) vlcPlayer?.setTime(target) else exoPlayer?.seekTo(target)
                viewModel.currentPage.postValue(2)
                binding.btnFastfor.requestFocus()
                return true
            }
            // The first Back only hides the overlay; with the overlay already hidden, Back goes on
            // to super.
            KeyEvent.KEYCODE_BACK->{
                if (binding.metaInfo.visibility == View.VISIBLE){
                    binding.metaInfo.visibility=View.GONE
                    return true
                }
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Pauses through the toggle and saves the seek bar percentage for the current stream; with no
     * stream id nothing is saved.
     */
    override fun onPause() {
        super.onPause()
        binding.tbPlay.isChecked = true
        streamId?.let { streamId ->
            val lastPlayed = StreamLastPlayed(streamId,
                StreamType.MOVIE, binding.progress.progress.toFloat())
            (viewModel.networkService as NetworkService).saveStreamLastPlayed(lastPlayed, QueueCallback())
        }
    }

    /**
     * Coming back to the screen clears the toggle again, undoing the pause set in onPause.
     */
    override fun onRestart() {
        super.onRestart()
        binding.tbPlay.isChecked = false
    }

    /**
     * Removes both runnables first so they cannot touch released players, then tears down the
     * active player.
     */
    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacks(progressRunnable)
        handler.removeCallbacks(hideControlsRunnable)
        if (useVlc) {
            vlcPlayer?.media?.release()
            // The video views are detached before the player is released, and the LibVLC instance
            // is released last, after the player that uses it.
            vlcPlayer?.vlcVout?.detachViews()
            vlcPlayer?.release()
            libVlc?.release()
        } else {
            // Playback is stopped before the player is released.
            exoPlayer?.playWhenReady = false
            exoPlayer?.stop()
            exoPlayer?.release()
        }
    }
}
