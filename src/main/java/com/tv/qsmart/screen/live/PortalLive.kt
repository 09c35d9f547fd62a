/*
 * Shows a portal's live TV screen: a category column, a channel column, an EPG panel and a preview
 * player that runs on ExoPlayer, LibVLC or IjkPlayer, chosen from the view model's livePlayer
 * setting. Data flows from PortalLiveViewModel LiveData into populateCategories, showStreams and
 * updateEpg, while the host activity forwards remote keys to handleKeyDown and handleKeyUp. Column
 * focus is shared through baseViewModel.credits: 1 means categories, 2 means channels, and an
 * observer repaints both adapters on each change. playStream turns a channel into a URL and
 * startPlayback hands it to the active engine; for IjkPlayer a five-second watchdog replays the
 * current channel when frames stop. Engines are built in onResume and released in onPause and
 * onDestroyView, so playback needs onResume to have run first.
 */
package com.tv.qsmart.screen.live

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.SurfaceHolder
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.MediaItem
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.ExoPlayer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.binding.FragmentLiveBinding
import app.channels.CategoryAdapter
import app.channels.EpgAdapter
import app.channels.LiveStreamAdapter2
import app.player.AdapterFocusTask
import app.di.HiltPortalLiveBase
import app.player.LiveCategoryTask
import app.player.LiveMediaListener
import app.player.LivePlayerListener2
import app.player.LiveStreamTask
import app.player.MovieScrollTask
import app.player.PlayerHelper
import cache.CacheRegistry
import com.tv.qsmart.R
import com.tv.qsmart.model.EpgData
import com.tv.qsmart.model.LiveCategory
import com.tv.qsmart.model.LiveStream
import com.tv.qsmart.model.PlayList
import com.tv.qsmart.network.PortalAuthState
import com.tv.qsmart.screen.fullvideo.FullScreenVideoActivity
import com.tv.qsmart.screen.main.MainActivity
import com.tv.qsmart.util.ApiEndpoint
import com.tv.qsmart.util.DialogHelper
import com.tv.qsmart.viewmodel.BaseViewModel
import dagger.hilt.android.AndroidEntryPoint
import eightbitlab.com.blurview.BlurView
import eightbitlab.com.blurview.RenderScriptBlur
import java.text.SimpleDateFormat
import java.util.Locale
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.videolan.libvlc.LibVLC
import org.videolan.libvlc.MediaPlayer
import app.common.ViewBindings
import tv.danmaku.ijk.media.player.IMediaPlayer
import tv.danmaku.ijk.media.player.IjkMediaPlayer

/**
 * Hilt-injected fragment that is also the SurfaceHolder.Callback of binding.surfaceView, so it
 * hears when the surface is destroyed and can release the IjkPlayer first.
 */
@AndroidEntryPoint
@UnstableApi
class PortalLive : HiltPortalLiveBase(), SurfaceHolder.Callback {

    private val logTag  = "PortalLive"
    /**
     * Fragment-scoped, so it outlives onDestroyView; it supplies the LiveData streams and keeps
     * the saved category and channel indices, the colon-separated lock list and the PIN.
     */
    val portalViewModel: PortalLiveViewModel by viewModels()
    /**
     * Activity-scoped and shared with the host; its credits value says which column owns focus (1
     * categories, 2 channels, anything else neither) and every key handler here branches on it.
     */
    val baseViewModel: BaseViewModel by activityViewModels()

    /**
     * Only one of the three engines is used per view, picked by useVlc and useIjk; the other
     * fields stay null.
     */
    private var exoPlayer: ExoPlayer? = null
    private var vlc: LibVLC? = null
    private var vlcPlayer: MediaPlayer? = null
    /**
     * Built in onViewCreated from the fragment arguments; it stays null when the URL argument is
     * missing, and playStream then reports "Playlist missing".
     */
    var playList: PlayList? = null
    private var useVlc = false
    /**
     * Set by onPause after it tears the engine down; onResume reads it to replay the selected
     * channel into the newly built engine, then clears it.
     */
    private var wasPaused = false

    lateinit var binding: FragmentLiveBinding

    /**
     * Working selection of this view; it is copied into portalViewModel only when a channel is
     * played with OK or on the first load, so showStreams can compare it with the saved pair to
     * decide whether to restore a row.
     */
    var categoryIndex = 0
    var streamIndex = 0

    /**
     * Cached after the first layout, so later VLC rebuilds in onResume can attach their output at
     * once instead of waiting for another layout pass.
     */
    private var surfaceWidth: Int? = null
    private var surfaceHeight: Int? = null

    /**
     * Set when OK is long-pressed; handleKeyUp consumes it so the release after a long press does
     * not also act as a click.
     */
    private var keyLongPressed = false

    /**
     * True until the first channel list arrives; it gates the initial jump of focus to categories
     * and the auto-play, and onDestroyView sets it back.
     */
    private var firstLoad = true
    /**
     * Counts failed API lookups for the current channel; reset on a channel change and after a
     * successful lookup, so each channel gets one retry.
     */
    private var retryCount = 0
    /**
     * playStream compares this with the incoming stream_id to tell a new channel from a replay of
     * the same one.
     */
    private var currentStreamId: String? = null
    /**
     * Last channel handed to playStream; the watchdog and the IJK error and completion listeners
     * replay it.
     */
    private var currentStream: LiveStream? = null

    // ── IJK player / stall recovery ──
    private var useIjk = false
    /**
     * Non-null only between startPlayback creating an engine and releaseIjkPlayer clearing it.
     */
    private var ijkPlayer: tv.danmaku.ijk.media.player.IjkMediaPlayer? = null
    /**
     * The watchdog treats true as a dead stream; it is cleared on rendering start, buffering end,
     * a channel change and before each reconnect.
     */
    private var stalled = false
    /**
     * Wall-clock time of the last rendering-start or buffering-end event; 0 means no frame yet,
     * and the watchdog then skips its frame timeout.
     */
    private var lastFrameTime = 0L
    private var lowFpsSeen = false   // set once the stream has proved it can render video
    private var lowFpsCount = 0      // consecutive low-fps polls (debounce startup dips)
    /**
     * True while a replay is pending; startPlayback also sets it when the surface is not ready, so
     * the watchdog replays even with no player.
     */
    private var reconnecting = false
    /**
     * Starts at 0, so the first reconnect is never held back by the 10-second throttle.
     */
    private var reconnectStartedAt = 0L
    /**
     * Main-thread handler for the watchdog, scroll tasks and delayed plays; onPause and
     * onDestroyView clear it so nothing posted runs against a released player or a dead binding.
     */
    val uiHandler = android.os.Handler(android.os.Looper.getMainLooper())
    /**
     * Main-thread handler that onDestroyView clears along with uiHandler.
     */
    private val delayHandler = Handler(Looper.getMainLooper())

    /**
     * Self-rescheduling check on uiHandler, every 5 seconds while the IJK engine is in use.
     * Example: rendering started at 100000 ms and the poll at 113000 ms sees a gap of 13000, above
     * 12000, so the stream counts as dead and is replayed if no reconnect began in the last 10
     * seconds.
     */
    private val stallWatchdog = object : Runnable {
        override fun run() {
            // Acts only while attached and in IJK mode, but still reposts itself below in every
            // case.
            if (isAdded && useIjk) {
                val cmd = currentStream
                val p = ijkPlayer
                if (cmd != null) {
                    // Stall detection: a frame timeout, an explicit ~0 fps after video has
                    // started (-1 = unknown is ignored), or a pending reconnect without a
                    // player. Reconnects are throttled to one per 10 seconds.
                    val now = System.currentTimeMillis()
                    // Player present: run the health checks. No player but a reconnect pending, as
                    // after startPlayback found no valid surface: replay. Otherwise do nothing.
                    val wantReconnect = when {
                        p != null -> {
                            if (lowFpsSeen && reconnecting) {
                                // Video is rendering again: the reconnect has finished
                                reconnecting = false
                                binding.playError.visibility = View.GONE
                            }
                            var dead = stalled
                            if (lastFrameTime != 0L && now - lastFrameTime > 12_000L) dead = true
                            var fps = -1f
                            // Any throw while reading the rate leaves -1, which the next condition
                            // ignores like an unknown rate.
                            try { fps = p.videoOutputFramesPerSecond } catch (_: Throwable) {}
                            // Debounce example with polls 5 s apart: 0.2 fps, then 0.3 fps gives a
                            // count of 1, then 2, so the second poll marks it dead; a 25 fps poll
                            // in between resets the count to 0.
                            if (lowFpsSeen && fps >= 0f && fps < 0.5f) {
                                lowFpsCount++
                                if (lowFpsCount >= 2) dead = true
                            } else {
                                lowFpsCount = 0
                            }
                            dead
                        }
                        reconnecting -> true
                        else -> false
                    }
                    // All tracking is reset before the replay, so leftovers from the dead session
                    // cannot fire another reconnect at once; reconnectStartedAt = now holds off
                    // the next one for 10 seconds.
                    if (wantReconnect && now - reconnectStartedAt >= 10_000L) {
                        stalled = false; lastFrameTime = 0L; lowFpsSeen = false; lowFpsCount = 0
                        reconnecting = true; reconnectStartedAt = now
                        binding.playError.text = "Reconnecting..."
                        binding.playError.visibility = View.VISIBLE
                        playStream(cmd)
                    }
                }
            }
            // Reposted every time, so the loop lasts until uiHandler is cleared; onResume removes
            // any copy before posting, so only one loop runs.
            uiHandler.postDelayed(this, 5_000L)
        }
    }

    /* ── Lifecycle ── */

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentLiveBinding.inflate(inflater, container)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Receive surface callbacks for the IJK player
        binding.surfaceView.holder.addCallback(this)

        // The title value holds the portal URL; the four arguments make up the PlayList used for
        // every portal request.
        val title    = arguments?.getString("portalUrl")
        val username = arguments?.getString("portalUser")
        val password = arguments?.getString("portalPass")
        val nick     = arguments?.getString("portalNick")

        // Without a URL the method stops here: no observers, no playlist and no data load, so the
        // lists stay empty.
        if (title.isNullOrEmpty()) {
            Toast.makeText(requireContext(), "Portal URL missing", Toast.LENGTH_SHORT).show()
            return
        }

        // Missing credentials become empty strings and a missing nick becomes "Portal".
        playList = PlayList(
            url = title,
           userName = username.orEmpty(),
            password = password.orEmpty(),
            nick = nick ?: "Portal",
        )

        binding. tvProfileName.text = playList?.nick

        val icons = arrayOf(
            R.drawable.icon_user,
            R.drawable.icon_user1,
            R.drawable.icon_user2,
            R.drawable.icon_user3,
            R.drawable.icon_user4,
        )

// get currently selected profile id from home list
// (if unknown, fallback to 0)
        val sessionPlayLists = (activity as? MainActivity)
            ?.sessionPlayList?.playLists

        // Finds this playlist in the session list by URL and nick so the avatar matches the one
        // shown on the home list; a null list gives 0 and an unmatched one gives -1, which becomes
        // 0 below.
        val selectedId = sessionPlayLists?.indexOfFirst {
            it.url == playList?.url &&
                    it.nick == playList?.nick
        } ?: 0

// normalize index
        val mappedIndex = if (selectedId >= 0) selectedId else 0

        // The modulo wraps past the five icons; for example, position 6 gives 6 % 5 = 1, so
        // icon_user1 is shown.
        val iconRes = icons[mappedIndex % icons.size]
        binding. ivProfileIcon.setImageResource(iconRes)

        binding.ivProfileIcon.visibility = View.VISIBLE

        // Restored from the fragment-scoped model, so the selection survives the view being
        // rebuilt.
        categoryIndex = portalViewModel.categoryIndex
        streamIndex = portalViewModel.streamIndex

        // The engine is fixed for this view; any livePlayer value other than "vlc" or "ijk"
        // selects ExoPlayer.
        useVlc = portalViewModel.livePlayer == "vlc"
        useIjk = portalViewModel.livePlayer == "ijk"

        // ───── Channel list performance ─────
        // No item animations, fixed-size rows and a small view cache keep
        // scrolling and clicks fast.
        binding.lvCategory.apply {
            itemAnimator = null              // no move/change animations -> instant clicks
            setHasFixedSize(true)            // rows don't change size
            setItemViewCacheSize(20)   // pre-bind rows for instant scrolling/navigation
            layoutManager = LinearLayoutManager(requireContext())
        }
        // The channel column gets the same treatment as the category column, but with a view cache
        // of only 2 rows.
        binding.lvStream.apply {
            itemAnimator = null              // favorite-toggle/selection = no animation
            setHasFixedSize(true)
            setItemViewCacheSize(2)
            layoutManager = LinearLayoutManager(requireContext())
        }

        // Neither video view may take focus, so the D-pad stays on the two lists.
        binding.surfaceView.apply {
            isFocusable = false
            isFocusableInTouchMode = false
        }
        binding.playerView.apply {
            isFocusable = false
            isFocusableInTouchMode = false
        }

        // Observers are attached before the load starts, so its first emissions are handled.
        setupObservers()

        // Load portal data
        playList?.let { pl ->
            portalViewModel.loadPortalDataSequentially(requireContext(), pl)

            // Check subscription expiry in background (async, no blocking)
            viewLifecycleOwner.lifecycleScope.launch {
                // Runs in the view's lifecycle scope, so it is cancelled if the view is destroyed
                // while the status request is pending.
                checkSubscriptionStatus(pl)
            }
        }
    }

    /**
     * Connects every LiveData this screen reacts to; all use viewLifecycleOwner, so nothing is
     * delivered after onDestroyView.
     */
    private fun setupObservers() {

        // Favorites ("-2") heads a loaded list, as in the guide; an empty list stays empty.
        portalViewModel.categories.observe(viewLifecycleOwner) {
            // The prepended entry sits at index 0, which populateCategories steps over on the
            // first selection.
            populateCategories(if (it.isEmpty()) it else listOf(LiveCategory("-2", "Favorites", playList?.url.orEmpty())) + it)
        }

        portalViewModel.streams.observe(viewLifecycleOwner) {
            showStreams(it)
        }

        portalViewModel.epgData.observe(viewLifecycleOwner) {
            updateEpg(it)
        }

        // Notify the user when a background refresh finds new channels/categories.
        portalViewModel.channelCounts.observe(viewLifecycleOwner) { (stations, categories) ->
            if (stations > 0 || categories > 0) {
                // Builds only the non-zero parts; for example, 3 stations and 0 categories give "3
                // new channels".
                val parts = mutableListOf<String>()
                if (stations > 0) parts += "$stations new channels"
                if (categories > 0) parts += "$categories new categories"
                Toast.makeText(requireContext(), parts.joinToString(", "), Toast.LENGTH_SHORT).show()
            }
        }

        // Reload categories only when the cache version changes from the last seen value.
        var lastVersion = CacheRegistry.cacheVersion.value ?: 0L
        // LiveData hands its current value to a new observer at once; because lastVersion was read
        // just before, that first delivery is ignored. Example: version 5 at setup is skipped, and
        // a later 6 reloads the categories.
        CacheRegistry.cacheVersion.observe(viewLifecycleOwner) { version ->
            if (version != null && version != lastVersion) {
                lastVersion = version
                playList?.let { pl ->
                    portalViewModel.loadCategories(requireContext(), pl)
                }
            }
        }

        // Refresh status messages.
        portalViewModel.statusMessage.observe(viewLifecycleOwner) { msg ->
            if (msg == "Done") {
                (activity as? MainActivity)?.hideSplash()
            }

            // Only these two messages raise a toast; "Done" just hides the splash and all others
            // are ignored.
            when (msg) {
                "New content detected...",
                "Content Updated" -> {
                    Toast.makeText(requireContext(), msg, Toast.LENGTH_SHORT).show()
                }
            }
        }

        // Mirrors the focus state into both adapters and moves Android focus to match;
        // CategoryAdapter.focused is false only in state 1, as in populateCategories.
        baseViewModel.credits.observe(viewLifecycleOwner) { s ->
            when {
                // State 1: the category list takes focus and the channel adapter keeps its
                // selection active.
                s == 1 -> {
                    (binding. lvCategory.adapter as? CategoryAdapter)?.apply {
                        focused = false
                        notifyDataSetChanged()
                    }
                    (binding. lvStream.adapter as? LiveStreamAdapter2)?.apply {
                        setSelectionActive(true)
                    }
                    binding.lvStream.clearFocus()
                    binding.lvCategory.requestFocus()
                }

                // State 2: the channel list takes focus, its selection is made inactive and the
                // marker is shown.
                s == 2 -> {
                    (binding. lvCategory.adapter as? CategoryAdapter)?.apply {
                        focused = true
                        notifyDataSetChanged()
                    }
                    (binding. lvStream.adapter as? LiveStreamAdapter2)?.apply {
                        setSelectionActive(false)
                        setMarkerVisible(true)
                    }
                    binding.lvCategory.clearFocus()
                    binding.lvStream.requestFocus()
                }

                else -> {
                    (binding. lvCategory.adapter as? CategoryAdapter)?.apply {
                        // Any other state, such as 0 after BACK or LEFT from categories: no list
                        // is given focus here and the channel marker is hidden.
                        focused = true
                        notifyDataSetChanged()
                    }
                    (binding. lvStream.adapter as? LiveStreamAdapter2)?.apply {
                        setSelectionActive(true)
                        setMarkerVisible(false)
                    }
                }
            }
        }
    }

    /**
     * Hides the splash, cancels posted work, releases whichever engine this view used and then
     * clears the shared portal auth state and link cache.
     */
    override fun onDestroyView() {

        (activity as? MainActivity)
            ?.hideSplash()

        super.onDestroyView()

        //  REMOVE ALL CALLBACKS
        uiHandler.removeCallbacksAndMessages(null)

        //  CLEANUP PLAYER
        if (useVlc) {
            // VLC teardown runs from the inside out: media, views, player, then the LibVLC
            // instance the player was made from.
            vlcPlayer?.media?.release()
            vlcPlayer?.vlcVout?.detachViews()
            vlcPlayer?.release()
            vlc?.release()

            vlcPlayer = null
            vlc = null
        } else if (useIjk) {
            releaseIjkPlayer()
        } else {
            exoPlayer?.apply {
                playWhenReady = false
                stop()
                release()
            }
            exoPlayer = null
        }
        // Cleared again after the engines are released, together with delayHandler, so nothing
        // posted during teardown survives.
        uiHandler.removeCallbacksAndMessages(null)
        delayHandler.removeCallbacksAndMessages(null)

        // A rebuilt view starts over: focus goes to categories and the first channel auto-plays
        // again.
        firstLoad = true

        wasPaused = false

        // Clear global auth state
        PortalAuthState.token = null
        // PortalAuthState is a shared object; clearing it means no token or cookies from this
        // portal remain once its screen is gone.
        PortalAuthState.cookies = ""

        // Clear the link cache
        PortalLinkResolver.linkCache.clear()
    }
    /**
     * Releases the engine completely instead of pausing it, and clearing uiHandler also stops the
     * watchdog; wasPaused tells onResume to rebuild and replay.
     */
    override fun onPause() {
        super.onPause()

        uiHandler.removeCallbacksAndMessages(null)

        if (useVlc) {
            vlcPlayer?.media?.release()
            vlcPlayer?.release()

            vlc?.release()

            vlcPlayer = null
            vlc = null
            wasPaused = true
        } else if (useIjk) {
            releaseIjkPlayer()
            wasPaused = true
        } else {
            exoPlayer?.apply {
                playWhenReady = false
                stop()
                clearMediaItems()
                release()
            }
            exoPlayer = null
            wasPaused = true
        }
    }

    /**
     * Builds a fresh engine on every resume, since onPause released the old one, and shows the
     * video view that engine draws into.
     */
    override fun onResume() {
        super.onResume()

        if (useVlc) {

            binding.surfaceView.visibility = View.VISIBLE
            binding.playerView.visibility = View.GONE

            vlc = LibVLC(requireContext(), ApiEndpoint.vlcOptions)
            vlcPlayer = MediaPlayer(vlc)

            val vout = vlcPlayer?.vlcVout

            // VLC needs the window size before attaching its output; the size cached from an
            // earlier layout allows an immediate attach.
            if (surfaceWidth != null && surfaceHeight != null) {
                vout?.setWindowSize(surfaceWidth!!, surfaceHeight!!)
                vout?.setVideoView(binding.surfaceView)
                vout?.attachViews()

            } else {

                // On the first resume the size is unknown until layout; the listener removes
                // itself on its first call, so the output is attached only once.
                binding.surfaceView.viewTreeObserver.addOnGlobalLayoutListener(
                    object : ViewTreeObserver.OnGlobalLayoutListener {

                        override fun onGlobalLayout() {

                            binding. surfaceView.viewTreeObserver
                                .removeOnGlobalLayoutListener(this)

                            surfaceWidth = binding. surfaceView.width
                            surfaceHeight = binding. surfaceView.height

                            vout?.setWindowSize(surfaceWidth!!, surfaceHeight!!)
                            vout?.setVideoView(binding.surfaceView)
                            vout?.attachViews()
                        }
                    })
            }

        } else if (useIjk) {
            // IjkPlayer renders to the SurfaceView. Release any old engine and
            // replay the selected channel.
            binding.surfaceView.visibility = View.VISIBLE
            binding.playerView.visibility = View.GONE
            // Releases any leftover engine before the replay; startPlayback releases again before
            // creating a new one.
            releaseIjkPlayer()
            val sel = binding.lvStream.adapter as? LiveStreamAdapter2
            // Replays the selected channel 200 ms later; if the surface is still not valid then,
            // startPlayback sets reconnecting and leaves the retry to the watchdog.
            if (sel != null && streamIndex >= 0) {
                sel.getSelectedStream()?.let { s ->
                    uiHandler.postDelayed({ playStream(s) }, 200)
                }
            }
        } else {
            binding.surfaceView.visibility = View.GONE
            binding.playerView.visibility = View.VISIBLE

            // Built with extension renderers preferred over the platform decoders when both can
            // handle a format.
            exoPlayer = ExoPlayer.Builder(
                requireContext(),
                DefaultRenderersFactory(requireContext())
                    .setExtensionRendererMode(
                        DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER
                    )
            ).build()
        }

        // The engine's event listener receives this fragment; VLC gets LiveMediaListener, every
        // other mode LivePlayerListener2 on exoPlayer.
        if (useVlc) {
            vlcPlayer?.setEventListener(LiveMediaListener(this))
        } else {
            exoPlayer?.addListener(LivePlayerListener2(this))
        }

        // Replays only after a pause; on the first start, playback comes from the auto-play in
        // showStreams.
        if (wasPaused) {
            wasPaused = false
            val sel = binding. lvStream.adapter as? LiveStreamAdapter2
            sel?. getSelectedStream()?.let { stream ->
                playStream(stream)
            }
        }
        // Always (re)start the self-heal watchdog for the Ijk engine.
        if (useIjk) {
            // Removing before posting keeps exactly one watchdog loop, however often the fragment
            // resumes.
            uiHandler.removeCallbacks(stallWatchdog)
            uiHandler.postDelayed(stallWatchdog, 5_000)
        }
    }

    /* ── Surface callbacks ── */

    override fun surfaceCreated(holder: SurfaceHolder) {
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        // Release the IjkMediaPlayer before its Surface goes away.
        if (useIjk) releaseIjkPlayer()
    }

    /* ── Subscription expiry notice (Active / Expired / Not Found) ── */
    private suspend fun checkSubscriptionStatus(playList: PlayList) {
        // Called from a coroutine, so it checks attachment before touching the context; the model
        // returns status, expiry date and days left.
        if (!isAdded) return
        val (status, expiryDate, daysLeft) = portalViewModel.getSubscriptionStatus(
            requireContext(),
            playList
        )

        // "Expired" shows a dialog that cannot be cancelled, "Active" warns only when expiry is
        // near, and "Not Found" shows nothing.
        when (status) {
            "Expired" -> {
                withContext(Dispatchers.Main) {
                    showExpiredDialog(expiryDate)
                }
            }
            "Active" -> {
                // Example: 2 days left shows the warning; 0 or 5 days shows nothing.
                if (daysLeft in 1..3) { // Show only 1 to 3 days
                    withContext(Dispatchers.Main) {

                        (activity as? MainActivity)?.hideSplash()

                        showExpiringDialog(expiryDate, daysLeft)
                    }
                }
            }
            "Not Found" -> {
            }
        }
    }

    /**
     * Receives the category list from the observer, Favorites included; an empty list means the
     * portal load failed and a blocking error dialog is shown instead of the columns.
     */
    fun populateCategories(categories: List<LiveCategory>) {

        // ───── CASE 1: NO CATEGORIES (ERROR / NO INTERNET) ─────
        if (categories.isEmpty()) {
            (activity as? MainActivity)?.hideSplash()
            try {
                // The whole dialog build sits in one try block; any exception is swallowed and no
                // dialog appears.
                val view = layoutInflater.inflate(R.layout.dialog_no_internet, null)

                // Blur the screen behind the dialog
                val blurView = view.findViewById<BlurView>(R.id.blurView)
                val decorView = requireActivity().window.decorView
                val rootView = decorView.findViewById<ViewGroup>(android.R.id.content)

                val windowBackground = decorView.background

                blurView.setupWith(rootView, RenderScriptBlur(requireContext()))
                    .setFrameClearDrawable(windowBackground)
                    .setBlurRadius(20f)
                    .setBlurAutoUpdate(true)

                // Dialog icon
                val dialogContent = blurView.getChildAt(0) as? ViewGroup
                // The content is reached by child position: child 0 of the blur view's first child
                // is the icon and child 2 is the message text.
                val imageView = dialogContent?.getChildAt(0) as? ImageView
                imageView?.setImageResource(R.drawable.captive_portal)

                val tvTitle = view.findViewById<TextView>(R.id.tv_title)
                tvTitle.text = "Portal Connection Failed"

                val tvMsg = dialogContent?.getChildAt(2) as? TextView
                val url = playList?.url ?: "Unknown URL"
                tvMsg?.text = "Could not connect to the Portal.\nPlease contact your service provider\n\nURL: $url"

                // Dialog Setup
                val dialog = Dialog(requireContext(), R.style.AnnouncementDialogTheme)
                dialog.setContentView(view)
                // Not cancellable, so only the Close button dismisses it.
                dialog.setCancelable(false)

                // Window Background Transparent
                dialog.window?.apply {
                    setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                    setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                }

                val btnSettings = view.findViewById<Button>(R.id.btn_settings)
                btnSettings.text = "Close"
                btnSettings.setOnClickListener {
                    dialog.dismiss()

                }

                dialog.show()

            } catch (e: Exception) {
                e.message

            }
            // Returns with no adapters set, so both columns stay empty.
            return
        }
        //  CASE 2: CATEGORIES LOADED NORMALLY
        val lockedIds = portalViewModel.lockCategory
            ?.split(":")
            ?.filter { it.isNotEmpty() }
            ?: emptyList()
        // The locked set joins the stored IDs (colon-separated, empty pieces dropped; "12::34"
        // gives 12 and 34) with every category whose lowercased name contains "adult", "xxx" or
        // "porn".
        val blockedCategories = categories.filter { cat ->
            val name = cat.category_name.lowercase()
            name.contains("adult") || name.contains("xxx") || name.contains("porn")
        }.map { it.category_id }.toMutableList()
        val lockedCategoryIds = (blockedCategories + lockedIds).toList()
        val adapter = CategoryAdapter(
            categories,
            lockedCategoryIds,
            CategorySelectedCallback(this, categories)
        )
        binding. lvCategory.adapter = adapter
        // Set to false only while the category column owns focus, the same rule the credits
        // observer uses.
        adapter.focused = baseViewModel.credits.value != 1

        adapter.notifyDataSetChanged()

        var handledInitialFocus = false
        val selectedCategory = adapter.getSelectedCategory()

        // At start-up the Favorites row at index 0 is stepped over; for example, with 8 categories
        // the selection moves to index 1. If Favorites is the only row, the normal path below
        // keeps index 0.
        if (categoryIndex == 0) {
            if (selectedCategory?.category_id == "favorites" || selectedCategory?.category_id == "-2") {
                if (adapter.itemCount > 1) {
                    val nextIndex = 1
                    categoryIndex = nextIndex
                    adapter.selectCategory(nextIndex)
                    scrollToPosition(binding.lvCategory, nextIndex, false)
                    handledInitialFocus = true
                }
            }
        }

        if (!handledInitialFocus) {
            // Clamps a saved index to the current list; for example, 12 with 5 categories becomes
            // 4.
            val safeIndex = categoryIndex.coerceIn(0, categories.size - 1)
            categoryIndex = safeIndex
            adapter.selectCategory(safeIndex)
            scrollToPosition(binding.lvCategory, safeIndex, false)
        }

        if (firstLoad) {
            // On the first load focus is handed to the category column.
            baseViewModel.credits.postValue(1)
        }

        // Runs the category task 500 ms after the selection is set.
        uiHandler.postDelayed(categoryScrollTask, 500)
    }

    /**
     * One shared instance, so each removeCallbacks call cancels the pending run before a new one
     * is posted.
     */
    val categoryScrollTask = LiveCategoryTask(this, 3)

    /**
     * PIN callback used when OK is pressed on a locked category; on success it drops the category
     * from the stored lock list and loads its channels straight away.
     */
    private inner class PinUnlockCallback(
        private val pin: String,
        private val cat: LiveCategory,
        private val fragment: PortalLive
    ) : DialogHelper.PinDialogCallback {

        override fun onPinVerified() {

            val lockedIds = fragment.portalViewModel
                .lockCategory
                ?.split(":")
                ?.filter { it.isNotEmpty() }
                ?.toMutableSet() ?: mutableSetOf()

            // Only the stored list changes; the adapter is then given the stored IDs alone,
            // without the name-matched ones.
            lockedIds.remove(cat.category_id)

            fragment.portalViewModel.lockCategory = (
                lockedIds.joinToString(":")
            )

            (fragment.binding.lvCategory.adapter as? CategoryAdapter)
                ?.updateLockedList(lockedIds.toList())

            val adapter = fragment.binding.lvCategory.adapter as? CategoryAdapter
            // Falls back to 0 only when no CategoryAdapter is set.
            val index = adapter?.categories?.indexOf(cat) ?: 0

            fragment.categoryIndex = index
            adapter?.selectCategory(index)

            // Scrolls smoothly only while the category column holds focus; otherwise it jumps.
            fragment.scrollToPosition(
                fragment.binding.lvCategory,
                index,
                fragment.baseViewModel.credits.value == 1
            )

            // The PIN opens this category now; the category task would keep an adult name locked.
            fragment.uiHandler.removeCallbacks(fragment.categoryScrollTask)
            // Hides the locked and empty-favorites layouts and shows the channel list before the
            // streams arrive.
            fragment.updateEmptyState(false, false)
            fragment.playList?.let { fragment.portalViewModel.loadStreams(fragment.requireContext(), it, cat.category_id) }

            Toast.makeText(
                fragment.requireContext(),
                "Category Unlocked",
                Toast.LENGTH_SHORT
            ).show()
        }

        override fun onError(message: String) {
            Toast.makeText(fragment.requireContext(), message, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Reacts only to the OK keys; returns true to consume them and false for everything else.
     */
    fun handleKeyUp(keyCode: Int, event: KeyEvent?): Boolean {

        val isOkKey =
            keyCode == KeyEvent.KEYCODE_DPAD_CENTER ||
                    keyCode == KeyEvent.KEYCODE_ENTER

        if (!isOkKey) return false

        // The key-up that ends a long press is swallowed, because the long press already opened a
        // dialog or toggled a favorite.
        if (keyLongPressed) {
            keyLongPressed = false
            return true
        }

        when (baseViewModel.credits.value) {

            2 -> { // Streams column

                val streamAdapter =
                    binding.lvStream.adapter as? LiveStreamAdapter2 ?: return true

                val selected = streamAdapter.getSelectedStream()
                    ?: return true

                // Equal positions mean the highlighted row is the channel already playing, since
                // playing sets focusedPosition to that row; OK then opens full screen, while any
                // other row is played here.
                if (streamAdapter.selectedPosition ==
                    streamAdapter.focusedPosition
                ) {

                    // Open full screen only if currently playing
                    if (playList != null) {

                        // The channel list goes to the full-screen activity through the shared
                        // ViewBindings holder; the index, playlist and a portal flag go as extras.
                        ViewBindings.liveStreams = streamAdapter.streams

                        val intent = Intent(
                            requireContext(),
                            FullScreenVideoActivity::class.java
                        ).apply {

                            putExtra(
                                "streamIndex",
                                streamAdapter.selectedPosition
                            )
                            putExtra("playList", playList)
                            putExtra("fromPortal", true)
                        }
                        startActivity(intent)
                    }

                } else {

                    // The indices are saved to the model so that a later showStreams for this
                    // category restores this row.
                    categoryIndex =
                        (binding.lvCategory.adapter as? CategoryAdapter)
                            ?.selectedIndex ?: categoryIndex

                    streamIndex = streamAdapter.selectedPosition
                    streamAdapter.setFocusedPosition(streamIndex)

                    portalViewModel.categoryIndex = categoryIndex
                    portalViewModel.streamIndex = streamIndex

                    playStream(selected)
                }
            }

            1 -> { // Categories column
                val category =
                    (binding.lvCategory.adapter as? CategoryAdapter)?.getSelectedCategory()

                // A category counts as locked if its ID is stored or its name matches the adult
                // words; locked ones open the PIN dialog, and the rest move focus to the channels.
                val lockedIds = portalViewModel.lockCategory?.split(":") ?: emptyList()

                val name = category?.category_name?.lowercase() ?: ""
                val isAdult = name.contains("adult") ||
                        name.contains("xxx") ||
                        name.contains("porn")

                if (category != null && (category.category_id in lockedIds || isAdult)) {

                    val pin = portalViewModel.pin
                        .takeIf { !it.isNullOrEmpty() } ?: "0000"

                    DialogHelper.showPinDialog(
                        requireActivity(),
                        "Category Locked",
                        "Enter PIN to unlock",
                        "Unlock",
                        PinUnlockCallback(pin, category, this),
                        872
                    )
                } else if (category != null &&
                    (category.category_id == "favorites" || category.category_id == "-2")
                ) {
                    // Favorites enters the channel column only if it has entries, the same rule as
                    // DPAD_RIGHT.
                    playList?.let { pl ->
                        if (portalViewModel.getFavoriteStreams(requireContext(), pl).isNotEmpty()) {
                            baseViewModel.credits.postValue(2)
                        }
                    }
                } else {
                    baseViewModel.credits.postValue(2)
                }
            }
        }

        keyLongPressed = false
        return true
    }

    /* ── Remote ── */
    fun handleKeyDown(keyCode: Int, event: KeyEvent?): Boolean {

        (activity as? MainActivity)?.hideSplash()
        // True for auto-repeat events while a key is held; the Up and Down handlers then jump
        // instead of scrolling smoothly.
        val isRepeat = (event?.repeatCount ?: 0) > 0

        when (keyCode) {

            // BACK climbs from channels to categories to state 0; in any other state it returns
            // false, so the activity handles the key.
            KeyEvent.KEYCODE_BACK -> {
                when (baseViewModel.credits.value) {
                    2 -> {
                        baseViewModel.credits.postValue(1)
                        return true
                    }

                    1 -> {
                        baseViewModel.credits.postValue(0)
                        return true
                    }

                    else -> return false
                }
            }

            KeyEvent.KEYCODE_DPAD_RIGHT -> {
                // RIGHT applies only from the category column; in other states it returns false
                // and default handling runs.
                if (baseViewModel.credits.value != 1) return false

                // Categories focused
                val adapter =
                    binding.lvCategory.adapter as? CategoryAdapter

                // Special handling for Favorites category
                val category = adapter?.getSelectedCategory()

                if (category != null &&
                    (category.category_id == "favorites" ||
                            category.category_id == "-2")
                ) {

                    playList?.let { pl ->
                        if (portalViewModel.getFavoriteStreams(
                                requireContext(), pl
                            ).isEmpty()
                        ) {
                            return true // Prevent focus move
                        }
                    }
                }

                baseViewModel.credits.postValue(2) // Move to Streams
                return true
            }

            // LEFT is always consumed: channels go to categories, categories go to 0, and other
            // states do nothing.
            KeyEvent.KEYCODE_DPAD_LEFT -> {
                when (baseViewModel.credits.value) {

                    1 -> baseViewModel.credits.postValue(0)

                    2 -> baseViewModel.credits.postValue(1)
                }
                return true
            }

            KeyEvent.KEYCODE_DPAD_UP -> {

                val currentSelected =
                    binding.lvStream.adapter as? LiveStreamAdapter2
                val currentSelectedCategory =
                    binding.lvCategory.adapter as? CategoryAdapter

                when (baseViewModel.credits.value) {

                    2 -> {
                        currentSelected?.let {
                            // Clamped at the top; for example, a selection at 0 stays at 0.
                            val newIndex = max(0, it.selectedPosition - 1)
                            it.setSelectedPosition(newIndex)
                            streamIndex = newIndex

                            scrollToPosition(
                                binding.lvStream,
                                newIndex,
                                !isRepeat
                            )

                            // Each press cancels and reposts the task, so holding the key loads
                            // the EPG only once, 400 ms after the last move.
                            uiHandler.removeCallbacks(streamScrollTask)
                            uiHandler.postDelayed(streamScrollTask, 400)
                            return true
                        }
                    }

                    1 -> {
                        currentSelectedCategory?.let {
                            val newIndex = max(0, it.selectedIndex - 1)
                            it.selectCategory(newIndex)
                            categoryIndex = newIndex

                            scrollToPosition(
                                binding.lvCategory,
                                newIndex,
                                !isRepeat
                            )

                            uiHandler.removeCallbacks(categoryScrollTask)
                            uiHandler.postDelayed(categoryScrollTask, 400)
                            return true
                        }
                    }
                }
                // Reached when no adapter is set or the state is neither 1 nor 2.
                return false
            }

            KeyEvent.KEYCODE_DPAD_DOWN -> {

                val currentSelected =
                    binding.lvStream.adapter as? LiveStreamAdapter2
                val currentSelectedCategory =
                    binding.lvCategory.adapter as? CategoryAdapter

                when (baseViewModel.credits.value) {

                    2 -> {
                        currentSelected?.let {
                            // Clamped at the bottom; for example, in 10 channels a selection at 9
                            // stays at 9.
                            val newIndex =
                                min(it.selectedPosition + 1, it.streams.size - 1)
                            it.setSelectedPosition(newIndex)
                            streamIndex = newIndex

                            scrollToPosition(
                                binding.lvStream,
                                newIndex,
                                !isRepeat
                            )

                            uiHandler.removeCallbacks(streamScrollTask)
                            uiHandler.postDelayed(streamScrollTask, 400)
                            return true
                        }
                    }

                    1 -> {

                        currentSelectedCategory?.let {
                            val newIndex = min(
                                it.selectedIndex + 1,
                                it.itemCount - 1
                            )
                            it.selectCategory(newIndex)
                            categoryIndex = newIndex

                            scrollToPosition(
                                binding.lvCategory,
                                newIndex,
                                !isRepeat
                            )

                            uiHandler.removeCallbacks(categoryScrollTask)
                            uiHandler.postDelayed(categoryScrollTask, 400)
                            return true
                        }
                    }
                }
                return false
            }

            KeyEvent.KEYCODE_VOLUME_DOWN,
            KeyEvent.KEYCODE_VOLUME_UP -> {
                // Volume keys are passed back so the system handles them.
                return false
            }

            KeyEvent.KEYCODE_DPAD_CENTER,
            KeyEvent.KEYCODE_ENTER -> {

                // Tracking is needed before a held key's later repeat events can carry the
                // long-press flag.
                event?.startTracking()

                // A fresh press clears any flag left by an earlier long press.
                if (event?.repeatCount == 0) {
                    keyLongPressed = false
                }

                if (event?.isLongPress == true) {
                    keyLongPressed = true

                    when (baseViewModel.credits.value) {

                        // STREAM FAVORITE
                        2 -> {
                            // A null argument makes toggleFavorite use the selected channel.
                            toggleFavorite(null)
                        }

                        // CATEGORY LOCK
                        1 -> {

                            val adapter =
                                binding.lvCategory.adapter as? CategoryAdapter
                                    ?: return true

                            val cat = adapter.getSelectedCategory() ?: return true

                            val pin = portalViewModel.pin
                                .takeIf { !it.isNullOrEmpty() } ?: "0000"

                            val lockedIds = (portalViewModel.lockCategory ?: "")
                                .split(":")
                                .filter { it.isNotEmpty() }
                                .toMutableSet()

                            // A name-matched category can be locked without being in the stored
                            // list; unlocking it then removes an ID that is not there.
                            val inLockedList = cat.category_id in lockedIds

                            val isLocked = inLockedList
                                    || cat.category_name.lowercase().contains("adult")
                                    || cat.category_name.lowercase().contains("xxx")
                                    || cat.category_name.lowercase().contains("porn")

                            val title = if (isLocked)
                                "Remove Category Lock"
                            else
                                "Lock Category"

                            val msg = if (isLocked)
                                "Enter PIN to unlock"
                            else
                                "Enter PIN to lock"

                            // Opens the lock or unlock dialog; the callback receives the set read
                            // here and writes it back after it changes.
                            DialogHelper.showPinDialog(
                                requireActivity(),
                                title,
                                msg,
                                "OK",
                                PinLockCallback(pin, inLockedList,
                                    lockedIds, cat, this, isLocked),
                                872
                            )
                        }
                    }
                }
            }

            else -> return false
        }
        return true
    }

    /**
     * Applies a lock or unlock after the PIN dialog reports success. isLocked picks the branch.
     * lockedIds is the set read when the dialog opened, and it is saved back joined with ":".
     */
    private inner class PinLockCallback(
        private val pin: String,
        private val inLockedList: Boolean,
        private val lockedIds: MutableSet<String>,
        private val cat: LiveCategory,
        private val fragment: PortalLive,
        private val isLocked: Boolean
    ) : DialogHelper.PinDialogCallback {

        override fun onPinVerified() {
            if (isLocked) {

                // ---------------- UNLOCK ----------------
                lockedIds.remove(cat.category_id)

                fragment.portalViewModel
                    .lockCategory = lockedIds.joinToString(":")

                (fragment.binding.lvCategory.adapter as? CategoryAdapter)
                    ?.updateLockedList(lockedIds.toList())

                val adapter = fragment.binding.lvCategory.adapter as? CategoryAdapter
                val index = adapter?.categories?.indexOf(cat) ?: 0

                fragment.categoryIndex = index
                adapter?.selectCategory(index)

                fragment.scrollToPosition(
                    fragment.binding.lvCategory,
                    index,
                    fragment.baseViewModel.credits.value == 1
                )

                // After an unlock, the category task is rescheduled 400 ms out.
                fragment.uiHandler.removeCallbacks(categoryScrollTask)
                fragment.uiHandler.postDelayed(categoryScrollTask, 400)

                Toast.makeText(requireContext(), "Category Unlocked", Toast.LENGTH_SHORT).show()

            } else {

                // ---------------- LOCK ----------------
                lockedIds.add(cat.category_id)

                fragment.portalViewModel
                    .lockCategory = lockedIds.joinToString(":")

                (fragment.binding.lvCategory.adapter as? CategoryAdapter)
                    ?.updateLockedList(lockedIds.toList())

                // After locking, focus returns to the category column.
                fragment.baseViewModel.credits.postValue(1)

                Toast.makeText(requireContext(), "Category Locked!", Toast.LENGTH_SHORT).show()
            }
        }

        override fun onError(message: String) {
            Toast.makeText(fragment.requireContext(), message, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Shows the channel name, records the channel as current and plays it from the direct URL in
     * its command, or asks the portal API for one with a single retry.
     */
    fun playStream(stream: LiveStream) {

        binding.tvChannelNameOverlay.text = stream.name

        // A channel without a command only shows its name; nothing plays.
        val linkCmd = stream.cmd ?: return

        val streamId = stream.stream_id

        // A replay of the same channel keeps retryCount and the stall state; only a new channel
        // resets them.
        if (streamId != currentStreamId) {
            currentStreamId = streamId
            retryCount = 0
            // New channel: reset the retry and stall tracking.
            stalled = false

            lastFrameTime = 0L
            lowFpsSeen = false
            lowFpsCount = 0
            reconnecting = false
        }

        currentStream = stream

        // TRY DIRECT LINK FIRST
        val directHttpUrl = PortalLinkResolver.extractHttpUrl(linkCmd)

        if (directHttpUrl != null &&
            !directHttpUrl.contains("localhost") &&
            !directHttpUrl.contains("127.0.0.1")) {

            startPlayback(directHttpUrl)
            return
        }

        // IF NO VALID DIRECT LINK → FALLBACK TO API
        val playlist = playList
        if (playlist == null) {
            binding. playError.text = "Playlist missing"
            binding. playError.visibility = View.VISIBLE
            return
        }

        // The lookup runs in the view's lifecycle scope, so it is cancelled with the view.
        viewLifecycleOwner.lifecycleScope.launch {

            binding. playError.visibility = View.GONE

            val directStreamUrl = portalViewModel.repository.fetchStreamUrl(
                requireContext(),
                playlist,
                linkCmd
            )

            // A blank result or the literal text "null" counts as no URL.
            if (directStreamUrl.isNullOrBlank() || directStreamUrl == "null") {

                // Example: the first failure sets retryCount to 1, shows "Connecting..." and tries
                // again after 1 s; a second failure shows "Stream Failed".
                if (retryCount < 1) {
                    retryCount++
                    binding. playError.text = "Connecting..."
                    binding. playError.visibility = View.VISIBLE

                    delay(1000)
                    playStream(stream)
                } else {
                    binding. playError.text = "Stream Failed"
                    binding. playError.visibility = View.VISIBLE
                }
                return@launch
            }

            retryCount = 0

            // Turns escaped slashes, as found in JSON text, back into plain ones.
            val finalUrl = directStreamUrl
                .replace("\\/", "/")

            startPlayback(finalUrl)
        }
    }

    /**
     * Hands a resolved URL to whichever engine this view uses and switches the visible video view
     * to match.
     */
    private fun startPlayback(url: String) {

        if (useVlc) {
            try {
                PlayerHelper.playWithVlc(
                    vlc,
                    vlcPlayer,
                    url
                )

                binding.playError.visibility = View.GONE
                binding.surfaceView.visibility = View.VISIBLE
                binding.playerView.visibility = View.GONE

            } catch (e: Exception) {
                binding.playError.text = e.message
                binding.playError.visibility = View.VISIBLE
            }

        } else if (useIjk) {
            // ── IJK engine ──
            binding.playError.visibility = View.GONE
            binding.surfaceView.visibility = View.VISIBLE
            binding.playerView.visibility = View.GONE

            // Only start once the SurfaceHolder has a valid surface.
            if (!binding.surfaceView.holder.surface.isValid) {
                // With no player, the watchdog sees this flag on its next poll and replays the
                // channel.
                reconnecting = true
                return
            }

            // Any previous engine is stopped and released before the new one is created.
            releaseIjkPlayer()
            try {
                val player = IjkMediaPlayer()
                ijkPlayer = player
                player.apply {
                    // The display is set before the data source and prepare.
                    setDisplay(binding.surfaceView.holder)

                    // Request headers for the stream's HTTP connection; the same user agent is
                    // also set as a format option below.
                    val headers = HashMap<String, String>().apply {
                        put("User-Agent", "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG254")
                        put("Connection", "keep-alive")
                    }
                    setDataSource(url, headers)

                    // Network options
                    setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "user_agent", "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG254")
                    setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "timeout", 20_000_000L)   // 20s read timeout
                    setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "reconnect", 1L)
                    setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "http-keep-alive", 1L)
                    setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "dns_cache_clear", 1L)
                    setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "dns_cache_timeout", -1L)

                    // Player options: hold rendering until the first frame, drop late frames
                    setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "render-wait-start", 1L)
                    setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 1L)
                    setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 1L)

                    // Hardware decoding
                    setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 1L)
                    setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-auto-rotate", 1L)
                    setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-handle-resolution-change", 1L)
                    setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-hevc", 1L)
                    setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "overlay-format", IjkMediaPlayer.SDL_FCC_RV32.toLong())
                    setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "infbuf", 1L)

                    // Detaches the display and replays the channel once; the reconnecting guard
                    // stops a second replay while one is running. Returning true marks the error
                    // as handled.
                    setOnErrorListener { _, _, _ ->
                        ijkPlayer?.setDisplay(null)
                        if (!reconnecting) {
                            reconnecting = true; reconnectStartedAt = System.currentTimeMillis()
                            binding.playError.text = "Reconnecting..."; binding.playError.visibility = View.VISIBLE
                            currentStream?.let { playStream(it) }
                        }
                        true
                    }
                    // For a live channel, reaching the end is treated as a failure and handled the
                    // same way.
                    setOnCompletionListener {
                        ijkPlayer?.setDisplay(null)
                        if (!reconnecting) {
                            reconnecting = true; reconnectStartedAt = System.currentTimeMillis()
                            binding.playError.text = "Reconnecting..."; binding.playError.visibility = View.VISIBLE
                            currentStream?.let { playStream(it) }
                        }
                    }
                    // Rendering start proves the stream can show video, which arms the low-fps
                    // check; buffering end clears the reconnect state and hides the message.
                    // Returning false leaves the event unhandled.
                    setOnInfoListener { _, what, _ ->
                        when (what) {
                            IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START -> {
                                stalled = false
                                lowFpsSeen = true
                                lastFrameTime = System.currentTimeMillis()
                            }
                            IMediaPlayer.MEDIA_INFO_BUFFERING_END -> {
                                stalled = false
                                reconnecting = false
                                binding.playError.visibility = View.GONE
                                lastFrameTime = System.currentTimeMillis()
                            }
                        }
                        false
                    }
                    // Prepares without blocking the main thread; start-on-prepared begins playback
                    // once ready.
                    prepareAsync()
                }
            } catch (e: Exception) {
                binding.playError.text = "Player Error: ${e.message}"
                binding.playError.visibility = View.VISIBLE
            }

        } else {
            try {

                // The helper is given the current player and its result replaces it.
                exoPlayer = PlayerHelper.createExoPlayer(
                    requireContext(),
                    exoPlayer,
                    onStateChanged = { state ->
                        if (state == "READY" || state == "BUFFERING") {
                            binding.playError.visibility = View.GONE
                        }
                    },
                    onError = { msg ->
                        binding.playError.text = msg
                        binding.playError.visibility = View.VISIBLE
                    }
                )

                // Switch view
                binding.playerView.visibility = View.VISIBLE
                binding.surfaceView.visibility = View.GONE
                binding.playerView.player = exoPlayer!!

                // Only play (no releasing here)
                exoPlayer!!.let { player ->

                    val urlToPlay = PortalLinkResolver.extractHttpUrl(url) ?: url

                    try {
                        // The URL is run through extractHttpUrl again, and a failure here is
                        // swallowed, so no error text is shown for it.
                        player.setMediaItem(MediaItem.fromUri(Uri.parse(urlToPlay)))
                        player.prepare()
                        player.playWhenReady = true
                    } catch (e: Exception) {
                        e.message
                    }
                }

            } catch (e: Exception) {
                binding.playError.text = e.message
                binding.playError.visibility = View.VISIBLE
            }
        }
    }

    /** Stops and releases the IjkMediaPlayer, then clears the reference.
     *  Safe to call anytime, even if no player exists. */
    private fun releaseIjkPlayer() {
        val p = ijkPlayer ?: return
        try {
            p.stop()
            p.release()
        } catch (_: Exception) {
        }
        // The reference is cleared even when stop or release threw, so a failed instance is never
        // reused.
        ijkPlayer = null
    }

    /* ── Scrolling ── */

    private val streamScrollTask = Runnable {

        // Runs 400 ms after the last Up or Down in the channel column and smooth-scrolls to the
        // final selection.
        val position =
            (binding.lvStream.adapter as? LiveStreamAdapter2)?.selectedPosition ?: return@Runnable

        scrollToPosition(binding.lvStream, position, true)

        // Then the selected stream's title and EPG (epg_channel_id when present, otherwise
        // stream_id); without a selection the EPG is cleared.
        val selectedStream = (binding.lvStream.adapter as LiveStreamAdapter2).getSelectedStream()
        binding.textTitle.text = selectedStream?.name.orEmpty()
        if (selectedStream == null) updateEpg(emptyList()) else playList?.let { pl ->
            portalViewModel.loadEpg(requireContext(), pl, selectedStream.epg_channel_id?.takeIf { it.isNotBlank() } ?: selectedStream.stream_id)
        }
    }

    // Scroll to position
    private fun scrollToPosition(recyclerView: RecyclerView, index: Int, smooth: Boolean) {
        // Negative indices are ignored, such as the -1 that marks an empty channel list.
        if (index < 0) return
        // Smooth mode runs a CenterSmoothScroller; instant mode posts a MovieScrollTask so it runs
        // after any pending layout.
        if (smooth) {
            val scroller = CenterSmoothScroller(recyclerView.context).apply {
                targetPosition = index
            }
            recyclerView.layoutManager?.startSmoothScroll(scroller)
        } else {
            (recyclerView.layoutManager as? LinearLayoutManager)?.let { llm ->
                recyclerView.post(MovieScrollTask(recyclerView, llm, index, 0))
            }
        }
    }

    /**
     * Replaces the channel adapter with the new list, restores or resets the selection, loads the
     * EPG for the selected row, and on the first load records the selection and schedules
     * auto-play.
     */
    fun showStreams(streams: List<LiveStream>) {

        binding.unlockingCategoryLayout.visibility = View.GONE
        binding.lvStream.visibility = View.VISIBLE

        if (streams.isNotEmpty()) {
            binding. tvTotalChannels.text = "Total Channels: ${streams.size}"
        }

        // Create adapter
        val adapter = LiveStreamAdapter2(
            requireContext(),
            streams.toTypedArray(),
            playList?.url ?: "",
            onItemFocus = { stream ->
                toggleFavorite(stream)
            },
            onclick = { }
        )

        binding. lvStream.adapter = adapter

        val isStreamColumnFocused = baseViewModel.credits.value == 2
        // The selection is inactive while the channel column holds focus, the same rule the
        // credits observer applies.
        adapter.setSelectionActive(!isStreamColumnFocused)

        // Empty list: clear the selection and the EPG
        if (streams.isEmpty()) {

            // -1 marks no selection; scrollToPosition and the key handlers treat it as nothing
            // chosen.
            streamIndex = -1

            adapter.selectedPosition = -1
            adapter.setFocusedPosition(-1)

            binding. textTitle.text = ""

            updateEpg(emptyList())

            return
        }

        // Restore last selected stream
        val restoredIndex =
            if (categoryIndex == portalViewModel.categoryIndex) {
                portalViewModel.streamIndex
            } else {
                0
            }
        // Example: saved index 7 in the same category with 5 channels gives 4; a different
        // category starts at 0.
        streamIndex = restoredIndex.coerceIn(0, streams.size - 1)

        adapter.selectedPosition = streamIndex
        val selectedStream = adapter.getSelectedStream()
        // In the saved category the marker goes on the saved played row; elsewhere no row is
        // marked.
        if (categoryIndex == portalViewModel.categoryIndex) {
            adapter.setFocusedPosition(portalViewModel.streamIndex)
            adapter.setMarkerVisible(true)
        } else {
            adapter.setFocusedPosition(-1)
        }

        // Runs once per view; the task posted 800 ms later is given the selected channel.
        if (firstLoad) {

            firstLoad = false

            // Set FIRST stream as current (so switcher doesn't reset to last)
            portalViewModel.categoryIndex = categoryIndex
            portalViewModel.streamIndex = streamIndex

            adapter.setFocusedPosition(streamIndex)
            adapter.setMarkerVisible(true)

            // AUTO PLAY after small delay
            uiHandler.postDelayed(LiveStreamTask(this, selectedStream, 0), 800)
        }

        // Jumps to the selection without animation.
        scrollToPosition(binding.lvStream, adapter.selectedPosition, false)

        // Load EPG for the selected stream
        selectedStream?.let {

            binding. textTitle.text = it.name

            playList?.let { pl ->

                // Use epg_channel_id when present, otherwise stream_id
                val epgId = it.epg_channel_id?.takeIf { id -> id.isNotBlank() }
                    ?: it.stream_id

                portalViewModel.loadEpg(
                    requireContext(),
                    pl,
                    epgId
                )
            }
        }

        // Apply focus lock for the restored position
        if (!firstLoad) {
            // Posted so the focus task runs after the list has laid out the new adapter.
            binding. lvStream.post(
                AdapterFocusTask(
                    adapter,
                    isStreamColumnFocused,
                    this
                )
            )
        }
    }

    /**
     * Works only while the channel column has focus; the stream comes from the adapter's
     * onItemFocus callback or, when null, from the selection.
     */
    private fun toggleFavorite(stream: LiveStream? = null) {
        val focusedColumn = baseViewModel.credits.value
        if (focusedColumn != 2) return

        val selectedStream =
            stream ?: (binding.lvStream.adapter as? LiveStreamAdapter2)?.getSelectedStream()
                ?: return
        val adapter = binding.lvStream.adapter as? LiveStreamAdapter2 ?: return

        // Favorites are stored per playlist URL
        val prefs = requireContext().getSharedPreferences(
            "favorites_${adapter.userKey.hashCode()}",
            Context.MODE_PRIVATE
        )
        // The set from the preferences is copied before it is edited, because the returned
        // instance must not be changed in place.
        val favSet =
            prefs.getStringSet("fav_ids", mutableSetOf())?.toMutableSet() ?: mutableSetOf()

        val isFav = favSet.contains(selectedStream.stream_id)
        val newStatus = !isFav

        if (newStatus) {
            favSet.add(selectedStream.stream_id)
        } else {
            favSet.remove(selectedStream.stream_id)
        }

        // apply writes in the background and does not block the key handler.
        prefs.edit().putStringSet("fav_ids", favSet).apply()

        val selectedCat =
            (binding.lvCategory.adapter as? CategoryAdapter)?.getSelectedCategory()
        val isFavoritesCategory =
            selectedCat?.category_id == "favorites" || selectedCat?.category_id == "-2"

        // Unfavoriting inside Favorites removes the row; everywhere else only the row is redrawn
        // to show its new state.
        if (!newStatus && isFavoritesCategory) {
            val updated = adapter.streams.toMutableList()
            val removedIndex = updated.indexOfFirst { it.stream_id == selectedStream.stream_id }

            if (removedIndex != -1) {
                updated.removeAt(removedIndex)

                // The last favorite is gone: the empty-favorites layout appears, the list is
                // cleared and focus returns to categories.
                if (updated.isEmpty()) {
                    updateEmptyState(false, true)
                    showStreams(emptyList())
                    baseViewModel.credits.postValue(1)
                    return
                }

                // Rebuild the adapter without the removed stream
                var newAdapterRef: LiveStreamAdapter2? = null
                // The onclick lambda reads newAdapterRef, filled in after construction, because it
                // cannot refer to the adapter being built.
                val newAdapter = LiveStreamAdapter2(
                    requireContext(),
                    updated.toTypedArray(),
                    playList?.url ?: "",
                    onItemFocus = { stream ->
                        toggleFavorite(stream)
                    },
                    onclick = {
                        val current = newAdapterRef
                        streamIndex = current?.selectedPosition ?: 0
                        current?.setMarkerVisible(true)
                    }
                )
                newAdapterRef = newAdapter

                newAdapter.setSelectionActive(false)
                binding.lvStream.adapter = newAdapter

                // Fix selection properly
                val newIndex =
                    if (updated.isEmpty()) -1
                    else if (removedIndex >= updated.size) updated.size - 1
                    else removedIndex

                // The selection stays at the removed position or moves to the new last row; for
                // example, removing index 3 from 4 rows selects 2, and removing index 1 keeps 1.
                if (newIndex != -1) {
                    newAdapter.setSelectedPosition(newIndex)

                    scrollToPosition(binding.lvStream, newIndex, false)

                    val newSelected = newAdapter.getSelectedStream()
                    binding.textTitle.text = newSelected?.name ?: ""

                    streamIndex = newIndex
                } else {
                    binding.textTitle.text = ""
                    newAdapter.setMarkerVisible(false)
                }
            }

        } else {
            // Redraws only the selected row.
            adapter.notifyItemChanged(adapter.selectedPosition)
        }

        val message = if (newStatus) "❤️ Added to favorites" else "💔 Removed from favorites"
        Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
    }

    /**
     * Switches the channel area between three states: locked, empty favorites, or the normal list.
     */
    fun updateEmptyState(isLocked: Boolean, isFavorites: Boolean) {
        binding.unlockingCategoryLayout.visibility = View.GONE

        if (isLocked) {
            binding.lockedCategoryLayout.visibility = View.VISIBLE
            binding.emptyFavoritesLayout.visibility = View.GONE
            // INVISIBLE keeps the list's layout space while the overlay shows.
            binding.lvStream.visibility = View.INVISIBLE // LiveStream RecyclerView
            binding. tvTotalChannels.text = "Total Channels: 0"
        } else if (isFavorites) {
            binding.lockedCategoryLayout.visibility = View.GONE
            binding.emptyFavoritesLayout.visibility = View.VISIBLE
            binding.lvStream.visibility = View.INVISIBLE
            binding. tvTotalChannels.text = "Total Channels: 0"
        } else {
            binding.lockedCategoryLayout.visibility = View.GONE
            binding.emptyFavoritesLayout.visibility = View.GONE
            binding.lvStream.visibility = View.VISIBLE
        }
    }

    /**
     * Fills the now-playing panel from the entry flagged now_playing, or the first entry, and
     * gives the whole list to the EPG adapter.
     */
    private fun updateEpg(epgList: List<EpgData>) {

        // NOW SHOW
        val nowProgram = epgList.find { it.now_playing == 1 } ?: epgList.firstOrNull()

        if (nowProgram != null) {

            // Titles and descriptions may be Base64; if decoding throws, the raw text is shown.
            val decodedTitle = try {
                ApiEndpoint.decodeBase64(nowProgram.title)
            } catch (_: Exception) { nowProgram.title }

            binding.tvTitle.text = decodedTitle

            val decodedDesc = try {

                ApiEndpoint.decodeBase64(nowProgram.description)

            } catch (_: Exception) {
                nowProgram.description
            }

            binding.tvDec.text = decodedDesc

            // TIME: keep the HH:mm part of "yyyy-MM-dd HH:mm:ss"
            val startTime = nowProgram.start?.split(" ")?.lastOrNull()?.take(5) ?: "00:00"
            val endTime = nowProgram.end?.split(" ")?.lastOrNull()?.take(5) ?: "00:00"

            binding.tvStartTimer.text = startTime
            binding.tvEndTimer.text = endTime

            // PROGRESS BAR (Live countdown)
            val startSec = nowProgram.start_timestamp?.toLongOrNull() ?: 0L
            // Timestamps are in seconds; missing or unparseable ones become 0, which switches to
            // parsing the text times.
            val endSec = nowProgram.stop_timestamp?.toLongOrNull() ?: 0L
            
            var calculatedStart = startSec
            var calculatedEnd = endSec

            // Fallback for providers that only send human readable start/end times
            if (calculatedStart == 0L || calculatedEnd == 0L) {
                try {
                    // The text times are read in the device's default locale and time zone.
                    val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                    calculatedStart = (dateFormat.parse(nowProgram.start ?: "")?.time ?: 0L) / 1000
                    calculatedEnd = (dateFormat.parse(nowProgram.end ?: "")?.time ?: 0L) / 1000
                } catch (e: Exception) {
                    e.message
                }
            }

            // Example: start 1000, end 4600, now 2800 gives 1800 / 3600 = 50%; times before the
            // start or after the end are clamped to 0 or 100.
            if (calculatedStart > 0 && calculatedEnd > calculatedStart) {
                val now = System.currentTimeMillis() / 1000
                val total = calculatedEnd - calculatedStart
                val current = now - calculatedStart

                if (total > 0) {
                    val progress = ((current.toDouble() / total.toDouble()) * 100).toInt()
                    binding. progress.progress = progress.coerceIn(0, 100)
                } else {
                    binding. progress.progress = 0
                }
            } else {
                binding. progress.progress = 0
            }

        } else {
            // NO PROGRAM
            binding.tvTitle.text = "No Program Info"
            binding.tvDec.text = "No Information"
            binding.tvStartTimer.text = "00:00"
            binding.tvEndTimer.text = "00:00"
            binding.progress.progress = 0
        }

        // The list view is given the full list, even when it is empty.
        val adapter = EpgAdapter(epgList)
        binding.epgList.adapter = adapter
    }

    /**
     * Warns of near expiry in a blurred full-screen dialog that can be cancelled; it also hides
     * the splash so the dialog stays visible.
     */
    fun showExpiringDialog(
        expiryDate: String,
        daysLeft: Long
    ) {
        // It may run after a suspend, so it returns if the fragment is already detached.
        if (!isAdded) return

        val view = layoutInflater.inflate(R.layout.dialog_vpn_expired, null)

        val blurView = view.findViewById<BlurView>(R.id.blurView)
        val decorView = requireActivity().window.decorView

        blurView.setupWith(
            decorView.findViewById(android.R.id.content),
            RenderScriptBlur(requireContext())
        )
            .setFrameClearDrawable(decorView.background)
            .setBlurRadius(20f)
            .setBlurAutoUpdate(true)

        val tvTitle = view.findViewById<TextView>(R.id.tvTitle)
        val tvMessage = view.findViewById<TextView>(R.id.tvMessage)
        val btnClose = view.findViewById<Button>(R.id.btnClose)
        val ivDialogIcon = view.findViewById<ImageView>(R.id.ivDialogIcon)

        // Title (Warning)
        tvTitle.text = "Subscription Expiring Soon"
        tvTitle.setTextColor(Color.parseColor("#FFC107")) // Yellow warning

        // Message
        tvMessage.text =
            "Your provider subscription will expire in $daysLeft days.\n\n" +
                    "Expiration Date: $expiryDate\n\n" +
                    "Please contact your provider soon to renew."
        tvMessage.setTextColor(Color.WHITE)

        btnClose.text = "Dismiss"

        // Icon, with a fallback
        try {
            // The second icon is used only if setting the first one throws.
            ivDialogIcon.setImageResource(R.drawable.info)
        } catch (_: Exception) {
            ivDialogIcon.setImageResource(R.drawable.icon_expire)
        }

        val dialog = Dialog(requireContext(), R.style.AnnouncementDialogTheme)
        dialog.setContentView(view)
        dialog.setCancelable(true)

        dialog.window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }

        btnClose.setOnClickListener {
            dialog.dismiss()
        }

        (activity as? MainActivity)
            ?.hideSplash()

        dialog.show()
    }

    /**
     * Shows the expired notice in the same blurred layout; it cannot be cancelled, so only Dismiss
     * closes it.
     */
    fun showExpiredDialog(expiryDate: String) {
        if (!isAdded) return

        val view = layoutInflater.inflate(R.layout.dialog_vpn_expired, null)

        val blurView = view.findViewById<BlurView>(R.id.blurView)
        val decorView = requireActivity().window.decorView

        blurView.setupWith(
            decorView.findViewById(android.R.id.content),
            RenderScriptBlur(requireContext())
        )
            .setFrameClearDrawable(decorView.background)
            .setBlurRadius(20f)
            .setBlurAutoUpdate(true)

        val tvTitle = view.findViewById<TextView>(R.id.tvTitle)
        val tvMessage = view.findViewById<TextView>(R.id.tvMessage)
        val btnClose = view.findViewById<Button>(R.id.btnClose)
        val ivDialogIcon = view.findViewById<ImageView>(R.id.ivDialogIcon)

        tvTitle.text = "Expired"
        tvMessage.text =
            "YOUR SUBSCRIPTION HAS EXPIRED!\n\n" +
                    "Expiration Date: $expiryDate\n\n" +
                    "Please contact your provider to renew."

        btnClose.text = "Dismiss"
        ivDialogIcon.setImageResource(R.drawable.disabled)

        val dialog = Dialog(requireContext(), R.style.AnnouncementDialogTheme)
        dialog.setContentView(view)
        dialog.setCancelable(false)

        dialog.window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }

        btnClose.setOnClickListener {
            dialog.dismiss()
        }

        dialog.show()
    }
}
