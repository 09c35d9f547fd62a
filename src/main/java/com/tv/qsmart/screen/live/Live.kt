/*
 * Drives a live-TV screen made of a category list, a stream list and an inline player, which is
 * ExoPlayer, LibVLC or IjkPlayer as chosen once in onViewCreated from the view model's livePlayer
 * setting. Observers on the live view model feed categories into FilterableCategoryAdapter, and
 * showCategory and showLiveStream then build the stream adapter and may auto-play. The public key
 * handlers onKeyDown and onKeyUp move the selection, lock categories, toggle favorites and open
 * full screen. The shared BaseViewModel.credits value works as the focus state: with 1, up and
 * down walk the categories, and with 2 they walk the streams. Players are created lazily in
 * playStream or onResume and released in onPause and onDestroyView, and a 5-second watchdog
 * restarts IjkPlayer streams that stall.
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
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.activityViewModels
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.ExoPlayer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tv.qsmart.R
import com.tv.qsmart.model.LiveCategory
import com.tv.qsmart.model.LiveStream
import com.tv.qsmart.model.PlayList
import com.tv.qsmart.repository.NetworkService
import com.tv.qsmart.screen.fullvideo.FullScreenVideoActivity
import app.channels.EpgAdapter
import app.channels.FilterableCategoryAdapter
import app.channels.LiveStreamAdapter
import com.tv.qsmart.screen.main.MainActivity
import com.tv.qsmart.util.ApiEndpoint
import com.tv.qsmart.util.DialogHelper
import com.tv.qsmart.viewmodel.BaseViewModel
import dagger.hilt.android.AndroidEntryPoint
import app.binding.FragmentLiveBinding
import eightbitlab.com.blurview.BlurView
import eightbitlab.com.blurview.RenderScriptBlur
import javax.inject.Inject
import app.ui.listeners.ClickDispatcher
import app.di.HiltLiveBase
import app.player.CenterScrollTask
import app.player.LiveCategoryTask
import app.player.LivePlayerListener
import app.player.LivePlaylistClickListener
import app.player.TimeCallback
import org.videolan.libvlc.LibVLC
import org.videolan.libvlc.Media
import org.videolan.libvlc.MediaPlayer
import app.session.SessionPlayList
import tv.danmaku.ijk.media.player.IjkMediaPlayer

/**
 * Fragment that is also the SurfaceHolder callback for the IjkPlayer surface; onViewCreated
 * registers it only when IjkPlayer is the chosen backend.
 */
@AndroidEntryPoint
@UnstableApi
class Live : HiltLiveBase(),
    SurfaceHolder.Callback {
    companion object {
        /**
         * Repeat count of a first key press; a key event with a higher repeatCount is an
         * auto-repeat from a held key.
         */
        const val NO_REPEAT = 0
    }
    /**
     * Source of the current playlist and the saved playlists; playList is refilled from it in
     * onViewCreated, on each connected emission, and lazily in playStream.
     */
    @Inject lateinit var sessionPlayList: SessionPlayList
    var playList: PlayList? = null

    /**
     * Set in onCreateView; onResume and the watchdog check isInitialized before touching it.
     */
    lateinit var binding: FragmentLiveBinding

    var exoPlayer: ExoPlayer? = null
    var vlcPlayer: MediaPlayer? = null
    var ijkPlayer: IjkMediaPlayer? = null
    /**
     * At most one backend is active: useVlc and useIjk are set once in onViewCreated, and when
     * both are false ExoPlayer is used.
     */
    var useVlc = false
    var useIjk = false
    /**
     * Surface size cached from the first layout in onResume, so later resumes can attach the VLC
     * output without waiting for layout.
     */
    var videoWidth: Int? = null
    var videoHeight: Int? = null
    var libVlc: LibVLC? = null
    /**
     * Activity-scoped, so the saved category and stream indices, PIN, locks and player choice are
     * shared with the activity's other fragments.
     */
    val viewModel: LiveViewModel by activityViewModels()

    /**
     * Set once the Enter or center key reports a long press, so onKeyUp skips its short-press
     * action for that same press.
     */
    var longPress = false
    val baseViewModel: BaseViewModel by activityViewModels()
    /**
     * Set in onPause, which releases the player, so the next onResume restarts the selected
     * stream.
     */
    var wasPaused = false
    /**
     * True until showLiveStream has auto-played once; onDestroyView sets it again, so a rebuilt
     * view auto-plays the saved stream.
     */
    var autoPlayPending = true

    /**
     * Single shared dialog reference; each dialog builder checks isShowing on it, so the
     * connection, expired and expiring dialogs never stack.
     */
    var dialog: Dialog? = null
    /**
     * Starts as device time but is replaced by the server time before each EPG load in
     * showLiveStream.
     */
    var playbackPosition = System.currentTimeMillis()
    /**
     * Main-thread handler for the debounced category and stream tasks and for the watchdog;
     * onPause and onDestroyView clear everything on it.
     */
    val handler = Handler(Looper.getMainLooper())

    // Set while a category is selected from code so the selection is not treated as user input
    var selectingCategory = false
    /**
     * URL the IjkPlayer was last asked to play, which the watchdog restarts.
     */
    var currentUrl: String? = null
    /**
     * Last IjkPlayer position the watchdog saw; -1 means none yet, so the first tick during
     * playback counts as progress.
     */
    var lastPlaybackPosition = -1L
    var stallCount = 0
    /**
     * True from a watchdog restart until progress is seen again; while it is set, a missing player
     * also counts as stalled and the error label shows the reconnect text.
     */
    var reconnecting = false
    /**
     * Time of the last watchdog restart, used to keep restarts at least 10 seconds apart.
     */
    var lastReconnectTime = 0L
    /**
     * Watchdog loop that runs every 5 seconds while IjkPlayer is the backend, counts ticks without
     * progress and restarts the same URL after repeated stalls.
     */
    val stallWatchdog = object : Runnable {
        override fun run() {
            // Unless the fragment is attached, IjkPlayer is the backend and the binding exists,
            // the loop only reschedules itself.
            if (isAdded && useIjk && this@Live::binding.isInitialized) {
                val url  = currentUrl
                val mp   = ijkPlayer

                if (url != null) {
                    if (mp != null) {
                        // Reads are wrapped because a player that is being released can throw; a
                        // failed read counts as no progress.
                        val pos = try { mp.currentPosition } catch (_: Exception) { -1L }
                        val isPlaying = try { mp.isPlaying } catch (_: Exception) { false }
                        // Progress means playing with a position that differs from the last tick;
                        // it resets the stall count and, after a reconnect, hides the message.
                        if (isPlaying && pos != lastPlaybackPosition) {
                            lastPlaybackPosition = pos
                            stallCount = 0

                            if (reconnecting) {
                                reconnecting = false
                                binding.playError.visibility = View.GONE
                            }
                        } else {
                            stallCount++
                        }
                    } else if (reconnecting) {
                        stallCount++
                    }

                    val now = System.currentTimeMillis()
                    // Two stalled ticks, about 10 seconds at this interval, trigger a restart if
                    // 10 seconds have passed since the last one; for example, stalls at 5 s and 10
                    // s restart at 10 s, and if that restart never progresses the next one comes
                    // at 20 s.
                    if (stallCount >= 2 && now - lastReconnectTime >= 10_000) {
                        reconnecting = true
                        lastReconnectTime = now
                        stallCount = 0
                        binding.playError.text = "Reconnecting..."
                        binding.playError.visibility = View.VISIBLE
                        // Same URL as before, so playIjkUrl keeps the reconnecting flag and the
                        // stall timing instead of resetting them.
                        playIjkUrl(url)
                    }
                }
            }

            // Reschedules itself every time; it stops only when a handler cleanup removes it, and
            // onResume posts it again for IjkPlayer.
            handler.postDelayed(this, 5_000)
        }
    }

    /**
     * Returns true only when the playlist has expired and the expired dialog was requested. Within
     * 7 days of expiry it shows the expiring dialog at most once per calendar day per playlist URL
     * and still returns false.
     */
    fun checkPlaylistExpiry(list: PlayList): Boolean {
        val expDateStr = list.exp_date

        // Empty, Unlimited or null, in any letter case, mean the playlist has no expiry.
        if (expDateStr.isNullOrEmpty() || expDateStr.equals("Unlimited", true) || expDateStr.equals("null", true)) return false

        try {
            val timestamp = try { expDateStr.toLong() } catch (_: Exception) { null }
            val expDate = if (timestamp != null) {
                // Numeric values longer than 10 digits are read as milliseconds and shorter ones
                // as seconds: a 10-digit value is multiplied by 1000, while a 13-digit value is
                // used as is.
                if (expDateStr.length > 10) java.util.Date(timestamp) else java.util.Date(timestamp * 1000)
            } else {
                // Non-numeric values are tried against each pattern in order with the US locale,
                // and the first successful parse wins; if none parses, expDate stays null and no
                // dialog is shown.
                val fmts = arrayOf("MMMM d, yyyy, hh:mm a", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd", "dd-MM-yyyy", "MM/dd/yyyy", "dd/MM/yyyy")
                var d: java.util.Date? = null
                for (fmt in fmts) { try { d = java.text.SimpleDateFormat(fmt, java.util.Locale.US).parse(expDateStr); if (d != null) break } catch (_: Exception) {} }
                d
            }

            if (expDate != null) {
                val now = java.util.Date()
                val formattedDate = java.text.SimpleDateFormat("MMMM d, yyyy", java.util.Locale.US).format(expDate)
                if (now.after(expDate)) { showExpiredDialog(formattedDate); return true }
                // toDays truncates, so 3.9 days left gives 3, and less than a day left gives 0,
                // which still triggers the warning.
                val diffDays = java.util.concurrent.TimeUnit.MILLISECONDS.toDays(expDate.time - now.time)
                if (diffDays in 0L..7L) {
                    val prefs = requireContext().getSharedPreferences("app_settings", Context.MODE_PRIVATE)
                    val currentDate = java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).format(now)
                    // The key holds the playlist URL and the stored value is today's date, so the
                    // warning repeats once a day for each playlist.
                    if (prefs.getString("last_expiry_warning_${list.url}", "") != currentDate) {
                        showExpiringDialog(diffDays, formattedDate)
                        prefs.edit().putString("last_expiry_warning_${list.url}", currentDate).apply()
                    }
                }
            }
        } catch (_: Exception) { }
        return false
    }

    /**
     * Separate handler for ExoPlayer error retries, so clearing handler in onPause or
     * onDestroyView does not remove a pending retry.
     */
    val retryHandler = Handler(Looper.getMainLooper())
    /**
     * Retry wait used once restartPlayback has set needsReload; before that, an error retries
     * after 500 ms.
     */
    val retryDelay = 5000L
    /**
     * Set by restartPlayback and never cleared in this class, so every later ExoPlayer error waits
     * the longer delay.
     */
    var needsReload = false

    /**
     * Category task posted after up or down in the category list; removing it before each post
     * means only the last of a quick run of presses runs.
     */
    val categoryTask = LiveCategoryTask(this, 2)

    /**
     * Favorites always loads from the view model. Categories whose name contains adult or xxx, or
     * that the adapter marks as locked, show the locked panel with a count of zero. All other
     * categories load their streams by id.
     */
    fun showCategory(categoryItem: LiveCategory) {
        val name        = categoryItem.category_name.lowercase()
        val isAdult     = name.contains("adult") || name.contains("xxx")
        val isLocked    = (binding.lvCategory.adapter as? FilterableCategoryAdapter)?.isSelectedLocked() == true
        when {
            // Checked first, so the lock checks never hide Favorites; this branch leaves
            // lockedCategoryLayout as it is, and showLiveStream hides it.
            categoryItem.category_id == "favorites" -> {
                val streams = getLiveViewModel().getFavoriteStreams(requireContext())
                binding.tvTotalChannels.text = "Total Channels: ${streams.size}"
                showLiveStream(streams)
            }
            !isAdult && !isLocked -> {
                binding.lockedCategoryLayout.visibility = View.GONE
                val streams = getLiveViewModel().getStreamsByCategory(categoryItem.category_id)
                binding.tvTotalChannels.text = "Total Channels: ${streams.size}"
                showLiveStream(streams)
            }
            else -> {
                binding.lockedCategoryLayout.visibility = View.VISIBLE
                binding.lvStream.visibility             = View.INVISIBLE
                binding.emptyFavoritesLayout.visibility = View.GONE
                binding.tvTotalChannels.text            = "Total Channels: 0"
            }
        }
    }

    /**
     * Asks only the active backend; an exception, such as one from a released native player, reads
     * as not playing.
     */
    fun isPlayerPlaying(): Boolean { return try { when { useVlc -> vlcPlayer?.isPlaying == true; useIjk -> ijkPlayer?.isPlaying == true; else -> exoPlayer?.isPlaying == true } } catch (_: Exception) { false } }

    /**
     * Does nothing when there is no player; otherwise it stops and releases the player, ignores
     * errors and clears the field, so later calls and surfaceCreated see no player.
     */
    fun releaseIjkPlayer() {
        ijkPlayer?.let { mp ->
            try { mp.stop(); mp.release() } catch (_: Exception) {}
            ijkPlayer = null
        }
    }

    /**
     * Returns true when the key is consumed. The credits value is read as the focus state and
     * taken as 1 when unset; with 0, every key falls through unhandled.
     */
    fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        val isRepeat = (event?.repeatCount ?: NO_REPEAT) > NO_REPEAT
        val credit   = getBaseViewModel().credits.value ?: 1

        if (credit == 0) return false

        return when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                // Held Back repeats are swallowed, so one press never steps back twice.
                if (isRepeat) return true
                when (getBaseViewModel().credits.value) {
                    // From the stream list, Back returns focus to the categories: it sets credits
                    // to 1 and freezes the stream list's layout.
                    2 -> {
                        binding.lvCategory.suppressLayout(false)
                        binding.lvStream.suppressLayout(true)
                        binding.lvStream.stopScroll()
                        getBaseViewModel().credits.value = 1
                    }
                    // From the category list, Back finishes the activity once consumeCredits
                    // reports success.
                    1 -> baseViewModel.consumeCredits(1) { isSuccess ->
                        if (isSuccess) {
                            requireActivity().finish()
                        }
                    }
                    else -> baseViewModel.consumeCredits(1) { isSuccess ->
                        if (isSuccess) {
                            // Any other state consumes one credit and, on success, adds it back.
                            baseViewModel.addCredits(1)
                        }
                    }
                }
                true
            }
            KeyEvent.KEYCODE_DPAD_UP -> {
                val currentCreditState = getBaseViewModel().credits.value

                when (currentCreditState) {
                    1 -> {

                        val catAdapter = binding.lvCategory.adapter
                        // Up moves the category selection back by one and stops at index 0.
                        if (catAdapter != null) {
                            binding.lvStream.suppressLayout(true)
                            binding.lvCategory.suppressLayout(false)
                            binding.lvStream.stopScroll()

                            val filterAdapter = catAdapter as FilterableCategoryAdapter
                            val currentIndex = filterAdapter.selectedIndex
                            if (currentIndex > 0) {
                                // Cleared so that DPAD_RIGHT is ignored until showLiveStream has
                                // rebuilt the stream list for the new category and sets it again.
                                categoryChanging = false
                                selectingCategory = true
                                filterAdapter.selectCategory(currentIndex - 1)
                                selectingCategory = false
                                // Only a first press scrolls smoothly; a held key jumps without
                                // animation so it keeps up with the repeats.
                                scrollToPosition(binding.lvCategory, currentIndex - 1, !isRepeat)
                                // Remove-then-post debounces the category load: it runs 700 ms
                                // after the last Up press, against 500 ms after the last Down
                                // press.
                                handler.removeCallbacks(categoryTask)
                                handler.postDelayed(categoryTask, 700)
                            }
                        }
                    }

                    2 -> {
                        val stAdapter = binding.lvStream.adapter
                        if (stAdapter != null) {
                            binding.lvCategory.suppressLayout(true)
                            binding.lvCategory.stopScroll()
                            binding.lvStream.suppressLayout(false)

                            val streamAdapter = stAdapter as LiveStreamAdapter
                            val currentPos = streamAdapter.selectedPosition
                            // Stream selection stops at the first item; its scroll task is
                            // debounced the same way at 500 ms.
                            if (currentPos > 0) {
                                streamAdapter.selectStream(currentPos - 1)

                                scrollToPosition(binding.lvStream, currentPos - 1, !isRepeat)
                                handler.removeCallbacks(streamScrollTask)
                                handler.postDelayed(streamScrollTask, 500)
                            }
                        }
                    }
                }
                true
            }
            KeyEvent.KEYCODE_DPAD_DOWN -> {
                val currentCreditState = getBaseViewModel().credits.value

                when (currentCreditState) {
                    1 -> {

                        val catAdapter = binding.lvCategory.adapter
                        if (catAdapter != null) {
                            binding.lvStream.suppressLayout(true)
                            binding.lvCategory.suppressLayout(false)

                            val filterAdapter = catAdapter as FilterableCategoryAdapter
                            val currentIndex = filterAdapter.selectedIndex
                            // Stops at the last category, so with a single category nothing moves.
                            if (currentIndex < filterAdapter.itemCount - 1) {
                                categoryChanging = false
                                selectingCategory = true
                                filterAdapter.selectCategory(currentIndex + 1)
                                selectingCategory = false
                                scrollToPosition(binding.lvCategory, currentIndex + 1, !isRepeat)
                                handler.removeCallbacks(categoryTask)
                                handler.postDelayed(categoryTask, 500)
                            }
                        }
                    }

                    2 -> {
                        val stAdapter = binding.lvStream.adapter
                        if (stAdapter != null) {
                            binding.lvCategory.suppressLayout(true)
                            binding.lvCategory.stopScroll()
                            binding.lvStream.suppressLayout(false)

                            val streamAdapter = stAdapter as LiveStreamAdapter
                            val currentPos = streamAdapter.selectedPosition
                            // Stops at the last stream; with an empty list the check fails and
                            // nothing happens.
                            if (currentPos < streamAdapter.itemCount - 1) {
                                streamAdapter.selectStream(currentPos + 1)

                                scrollToPosition(binding.lvStream, currentPos + 1, !isRepeat)
                                handler.removeCallbacks(streamScrollTask)
                                handler.postDelayed(streamScrollTask, 500)
                            }
                        }
                    }
                }
                true
            }
            KeyEvent.KEYCODE_DPAD_LEFT -> {
                if (isRepeat) return true

                // Left only calls consumeCredits and, on success, addCredits with 1 each; it
                // changes no selection here.
                baseViewModel.consumeCredits(1) { isSuccess ->
                    if (isSuccess) {
                        baseViewModel.addCredits(1)
                    }
                }
                true
            }
            KeyEvent.KEYCODE_DPAD_RIGHT -> {
                if (isRepeat) return true
                binding.run {
                    val categoryAdapter = lvCategory.adapter as? FilterableCategoryAdapter
                    val selectedCategory = categoryAdapter?.getSelectedCategory()
                    // Right is swallowed on an empty Favorites category, so focus cannot enter an
                    // empty list.
                    if (selectedCategory?.category_id == "favorites" &&
                        getLiveViewModel().getFavoriteStreams(requireContext()).isEmpty()) {
                        return true
                    }

                    // Acts only after showLiveStream has finished for the current category; with
                    // nothing selected it selects and shows the first stream, then posts the
                    // category task 100 ms later.
                    if (categoryChanging) {
                        val adapter = lvStream.adapter as? LiveStreamAdapter
                        val itemCount = adapter?.itemCount ?: 0
                        if (itemCount == 0) {
                            return true
                        }
                        if (adapter?.selectedPosition == -1 && itemCount > 0) {
                            adapter.selectStream(0)
                            scrollToPosition(lvStream, 0, true)
                        }
                        handler.postDelayed(LiveCategoryTask(this@Live, 1), 100)
                    }
                }
                true
            }
            KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_DPAD_CENTER -> {
                // Tracking starts on each down event; a first press with repeat count 0 resets
                // longPress, and once an event reports isLongPress the long-press action runs.
                event?.startTracking()
                if (event?.repeatCount == NO_REPEAT) { longPress = false }
                if (event?.isLongPress == true){
                    longPress = true
                    when(getBaseViewModel().credits.value){
                        1 -> {
                            val adapter = binding.lvCategory.adapter
                            if (adapter != null) {
                                val selectedAdapter = adapter as FilterableCategoryAdapter
                                val selectedCategory = selectedAdapter.getSelectedCategory()
                                val savedPin = getLiveViewModel().pin
                                // Without a saved PIN a built-in default is used.
                                val pin = if (savedPin.isNullOrEmpty()) "0000" else savedPin
                                val isSelectedLocked = selectedAdapter.isSelectedLocked()

                                // Title and prompt switch between removing and adding a lock
                                // according to the current lock state; PinEntryCallback gets the
                                // expected PIN, the adapter, that state and the category.
                                DialogHelper.showPinDialog(requireActivity(),
                                    if (isSelectedLocked) "Remove Category Lock" else "Lock Category",
                                    if (isSelectedLocked) "Enter PIN to remove the lock." else "Enter PIN to lock this category.", "OK",
                                    PinEntryCallback(pin, adapter, isSelectedLocked, this@Live, selectedCategory), 872
                                )
                            }
                        }
                        2 -> {
                            val streamAdapter = binding.lvStream.adapter as? LiveStreamAdapter
                            val selectedStream = streamAdapter?.getSelectedStream()

                            // In the stream list, a long press toggles the selected stream's
                            // favorite.
                            selectedStream?.let { stream -> toggleFavoriteFromActivity(stream) }
                        }
                    }
                }
                // Returns true even for repeats, so a held Enter never reaches other handlers.
                true
            }
            else -> true
        }
    }

    /**
     * Handles the short-press side of Enter or center. It acts only when onKeyDown did not flag a
     * long press, and it always clears the flag so the next press starts fresh.
     */
    fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        return when (keyCode) {
            KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_DPAD_CENTER -> {
                if (!longPress) {
                    when (getBaseViewModel().credits.value) {
                        1 -> {
                            val categoryAdapter = binding.lvCategory.adapter as? FilterableCategoryAdapter ?: return true
                            val category        = categoryAdapter.getSelectedCategory() ?: return true
                            val name        = category.category_name.lowercase()
                            val isAdult     = name.contains("adult") || name.contains("xxx")
                            val isLocked    = categoryAdapter.isSelectedLocked()

                            // Open categories move focus to the stream list through postValue,
                            // which applies on a later main-loop pass; adult or locked ones ask
                            // for the PIN first.
                            if (!isAdult && !isLocked) {
                                getBaseViewModel().credits.postValue(2)
                            } else {
                                // The same default PIN applies when none is saved.
                                val pin = if (getLiveViewModel().pin.isNullOrEmpty()) "0000" else getLiveViewModel().pin
                                DialogHelper.showPinDialog(requireActivity(),
                                    if (isAdult) "Adult Category" else "Category Locked",
                                    "Enter PIN to access content",
                                    "Unlock", CategoryUnlockCallback(pin, this, category), 872)
                            }
                        }
                        2 -> {
                            val catAdapter = binding.lvCategory.adapter
                            if (catAdapter != null) {
                                val categoryAdapter = catAdapter as FilterableCategoryAdapter
                                val stAdapter = binding.lvStream.adapter
                                if (stAdapter != null) {
                                    val streamAdapter = stAdapter as LiveStreamAdapter
                                    // When the selection matches the saved category and stream
                                    // indices, the highlighted stream is the one last started
                                    // here, so a second press opens it full screen with the whole
                                    // list and its index. Otherwise the press plays the stream and
                                    // saves the new indices.
                                    val isSamePosition = getLiveViewModel().categoryIndex == categoryAdapter.selectedIndex
                                            && getLiveViewModel().streamIndex == streamAdapter.selectedPosition
                                    if (isSamePosition) {
                                        val intent = Intent(requireContext(), FullScreenVideoActivity::class.java)
                                            .putExtra("streamList", streamAdapter.getStreamArray())
                                            .putExtra("streamIndex", streamAdapter.selectedPosition)
                                        startActivity(intent)
                                    } else {
                                        streamAdapter.setMarkerVisible(true)
                                        streamAdapter.getSelectedStream()?.let(::playStream)
                                        getLiveViewModel().run {
                                            categoryIndex = categoryAdapter.selectedIndex
                                            streamIndex = streamAdapter.selectedPosition
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Cleared after every Enter release, including the release that ends a long press.
                longPress = false
                true
            }
            else -> false
        }
    }

    /**
     * Builds the stream URL from the playlist, the stream id and the view model's container
     * format, which defaults to ts, and hands it to the active backend. Returns without playing
     * when neither the field nor the session has a playlist.
     */
    fun playStream(stream: LiveStream) {
        if (playList == null) {
            playList = sessionPlayList.current
            if (playList == null) { return }
        }
        binding.tvChannelNameOverlay.text = stream.name
        val streamFormat = getLiveViewModel().streamFormat
        val containerExt = streamFormat ?: "ts"

        val streamUrl = ApiEndpoint.liveStreamUrl(playList!!, stream.stream_id, containerExt)
        when {
            useVlc -> {
                // LibVLC is created on first use; if creation throws, this call gives up without
                // playing.
                if (libVlc == null) {
                    try {
                        libVlc = LibVLC(requireContext(),
                            ApiEndpoint.vlcOptions)
                        vlcPlayer = MediaPlayer(libVlc)
                        attachPlayerListeners()
                    } catch (_: Exception) { return }
                }
                val media = Media(libVlc, Uri.parse(streamUrl))
                // Per-media options set the HTTP user agent, hardware decoding and HTTP
                // reconnection for this stream.
                media.addOption(":http-user-agent=qsmartVLC/1.0.0 (Linux; Android 10)")
                media.addOption(":mediacodec-all")
                media.addOption(":hw-dec=any")
                media.addOption(":http-reconnect")
                vlcPlayer?.setMedia(media)
                media.release()
                vlcPlayer?.play()
            }
            useIjk -> {
                // IjkPlayer draws on the SurfaceView, so the Exo PlayerView is hidden.
                binding.apply { surfaceView.visibility = View.VISIBLE; playerView.visibility = View.GONE }
                playIjkUrl(streamUrl)
            }
            else -> {
                binding.apply { surfaceView.visibility = View.GONE; playerView.visibility = View.VISIBLE }
                // ExoPlayer is built once with extension renderers enabled and then reused; later
                // calls only swap the media item.
                if (exoPlayer == null) {
                    val ctx = context
                    if (ctx != null) {
                        val renderersFactory = DefaultRenderersFactory(ctx).setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON)
                        exoPlayer = ExoPlayer.Builder(ctx, renderersFactory).build()
                        attachPlayerListeners()
                        binding.playerView.player = exoPlayer
                    }
                }
                val mediaItem = MediaItem.fromUri(Uri.parse(streamUrl))
                // setMediaItem replaces any previous item, so switching channels needs no explicit
                // stop.
                exoPlayer?.run { setMediaItem(mediaItem); prepare(); setPlayWhenReady(true) }
                // Assigned on every call, so a player created in onResume is also bound to the
                // view.
                binding.playerView.player = exoPlayer
            }
        }
    }

    /**
     * Restarts the current stream on the active backend: VLC replays its current media, IjkPlayer
     * replays the selected list stream, and ExoPlayer re-prepares its current item. needsReload is
     * set afterwards, so the next ExoPlayer error waits retryDelay instead of 500 ms.
     */
    fun restartPlayback() {
        when {
            useVlc -> { vlcPlayer?.let { it.stop(); it.media?.let { r -> it.media = r; it.play() } } }
            useIjk -> { binding.lvStream.adapter?.let { if (it is LiveStreamAdapter) it.getSelectedStream()?.let { stream -> playStream(stream) } } }
            else   -> { exoPlayer?.run { val item = currentMediaItem; clearMediaItems(); if (item != null) { setMediaItem(item); prepare(); play() } } }
        }
        needsReload = true
    }

    /**
     * Stream task posted 500 ms after the last up or down press in the stream list.
     */
    val streamScrollTask = LiveTaskRunnable(this, 0)

    /**
     * Negative positions, such as an unset stream index of -1, are ignored. Smooth mode hands a
     * CenterSmoothScroller to the layout manager. Instant mode posts a CenterScrollTask to the
     * view's queue and is skipped when the layout manager is not linear.
     */
    fun scrollToPosition(recyclerView: RecyclerView, position: Int, smooth: Boolean) {
        if (position < 0) return

        if (smooth){
            recyclerView.layoutManager?.startSmoothScroll(CenterSmoothScroller(recyclerView.context).apply {
                this.targetPosition = position
            })
        } else {
            val layoutManager = recyclerView.layoutManager as? LinearLayoutManager ?: return
            recyclerView.post(CenterScrollTask(recyclerView, layoutManager, position, 0))
        }
    }

    /**
     * Wires callbacks for VLC and ExoPlayer; IjkPlayer is skipped because playIjkUrl sets the
     * error listener on each new player. Every creation site calls this right after building a
     * player.
     */
    fun attachPlayerListeners() {
        if (useVlc) {
            vlcPlayer?.setEventListener(LivePlayerListener(this))
        } else if (!useIjk) {
            exoPlayer?.addListener(object : Player.Listener {
                override fun onPlaybackStateChanged(playbackState: Int) {
                    // Buffering or ready means the stream has recovered, so the error label is
                    // hidden.
                    if (playbackState == Player.STATE_BUFFERING || playbackState == Player.STATE_READY) {
                        binding.playError.visibility = View.GONE
                    }
                }

                override fun onPlayerError(error: PlaybackException) {
                    binding.playError.visibility = View.VISIBLE
                    exoPlayer?.stop()
                    // Retry quickly the first time, then wait longer once playback has been restarted
                    val delay = if (needsReload) retryDelay else 500L
                    // Clearing first keeps at most one retry pending on retryHandler when errors
                    // repeat.
                    retryHandler.removeCallbacksAndMessages(null)
                    retryHandler.postDelayed(LiveTaskRunnable(this@Live, 1), delay)
                }
            })
        }
    }

    /**
     * Inflates the binding; until this runs, binding stays uninitialized.
     */
    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        binding     = FragmentLiveBinding.inflate(inflater)
        return binding.root
    }

    /**
     * Clears all handler tasks, including the watchdog, and releases the active backend;
     * autoPlayPending is reset so the next view auto-plays the saved stream.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        handler.removeCallbacksAndMessages(null)
        when {
            useVlc -> {
                vlcPlayer?.media?.release()

                // The VLC video output is detached from the surface before the player and LibVLC
                // are released.
                vlcPlayer?.vlcVout?.detachViews()
                vlcPlayer?.release()
                libVlc?.release()
                vlcPlayer = null
                libVlc    = null
            }
            useIjk -> { releaseIjkPlayer() }
            else -> {
                exoPlayer?.playWhenReady = false
                exoPlayer?.stop()
                exoPlayer?.release()
                exoPlayer = null
            }
        }
        autoPlayPending = true
    }

    /**
     * Releases the player every time the fragment leaves the foreground, so onResume has to
     * rebuild it; wasPaused tells onResume to restart the selected stream.
     */
    override fun onPause() {
        super.onPause()
        handler.removeCallbacksAndMessages(null)
        when {
            useVlc -> {
                vlcPlayer?.media?.release()
                vlcPlayer?.release()
                libVlc?.release()
                vlcPlayer       = null
                libVlc          = null
            }
            useIjk -> { releaseIjkPlayer() }
            else -> {
                exoPlayer?.playWhenReady = false
                exoPlayer?.stop()
                exoPlayer?.clearMediaItems()
                exoPlayer?.release()
                exoPlayer = null
            }
        }
        wasPaused = true
    }

    /**
     * Returns early if the view was never created. Otherwise it rebuilds or reattaches the active
     * backend, restarts playback after a pause if nothing is playing, and for IjkPlayer starts the
     * stall watchdog 5 seconds later.
     */
    override fun onResume() {
        super.onResume()
        if (!::binding.isInitialized) return
        when {
            useVlc -> {
                binding.surfaceView.visibility = View.VISIBLE
                binding.playerView.visibility  = View.GONE
                if (libVlc == null) {
                    try {
                        libVlc = LibVLC(requireContext(), ApiEndpoint.vlcOptions)
                        vlcPlayer = MediaPlayer(libVlc)
                        attachPlayerListeners()
                    } catch (_: Exception) { }
                }
                val vlcVout = vlcPlayer?.vlcVout
                // With a cached size, the VLC output is attached at once, but only if it is not
                // attached already.
                if (videoWidth != null && videoHeight != null) {
                    if (vlcVout?.areViewsAttached() == false) {
                        vlcVout.setWindowSize(videoWidth!!, videoHeight!!)
                        vlcVout.setVideoView(binding.surfaceView)
                        vlcVout.attachViews()
                    }
                } else {
                    // On the first resume the code waits for layout to learn the surface size; the
                    // listener removes itself so it runs once.
                    binding.surfaceView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                        override fun onGlobalLayout() {
                            binding.surfaceView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                            videoWidth = binding.surfaceView.width
                            videoHeight = binding.surfaceView.height
                            vlcVout?.setWindowSize(videoWidth!!, videoHeight!!)
                            vlcVout?.setVideoView(binding.surfaceView)
                            vlcVout?.attachViews()
                        }
                    })
                }
            }
            useIjk -> {
                binding.surfaceView.visibility = View.VISIBLE
                binding.playerView.visibility  = View.GONE
                // Any leftover IjkPlayer is dropped; playIjkUrl creates a new one once the surface
                // is valid, either from the restart below or from surfaceCreated.
                releaseIjkPlayer()
            }
            else -> {
                binding.surfaceView.visibility = View.GONE
                binding.playerView.visibility  = View.VISIBLE
                if (exoPlayer == null) {
                    val ctx      = context
                    if (ctx != null) {
                        val factory  = DefaultRenderersFactory(ctx).setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON)
                        exoPlayer    = ExoPlayer.Builder(ctx, factory).build()
                        attachPlayerListeners()
                    }
                }
                binding.playerView.player = exoPlayer
            }
        }
        // Runs only after a pause and with a playlist loaded; if the adapter has no selected
        // stream, nothing restarts.
        if (wasPaused) {
            wasPaused = false
            if (!isPlayerPlaying() && playList != null) {
                (binding.lvStream.adapter as? LiveStreamAdapter)?.getSelectedStream()?.let { stream ->
                    playStream(stream)
                }
            }
        }
        if (useIjk) {
            // Removing before posting keeps a single watchdog loop across repeated resumes.
            handler.removeCallbacks(stallWatchdog)
            handler.postDelayed(stallWatchdog, 5_000)
        }
    }

    /**
     * False from the moment up or down picks a category until showLiveStream finishes; DPAD_RIGHT
     * waits for it to be true.
     */
    var categoryChanging = false

    /**
     * Starts a fresh IjkPlayer on the SurfaceView for the URL. Stall state is reset only for a new
     * URL, so watchdog restarts of the same URL keep their timing. If the surface is not valid
     * yet, the method returns after recording the URL and surfaceCreated plays it later.
     */
    fun playIjkUrl(streamUrl: String) {
        if (streamUrl != currentUrl) {
            currentUrl          = streamUrl
            stallCount          = 0
            reconnecting        = false
            lastPlaybackPosition = -1
        }
        if (!binding.surfaceView.holder.surface.isValid) {
            return
        }
        // The previous player is released first, so at most one IjkPlayer exists.
        releaseIjkPlayer()
        try {
            ijkPlayer = IjkMediaPlayer().apply {
                setDisplay(binding.surfaceView.holder)

                // Request headers sent with the stream: a fixed user agent and keep-alive.
                val headers = HashMap<String, String>()
                headers["User-Agent"] = "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG254"
                headers["Connection"] = "keep-alive"

                setDataSource(streamUrl, headers)

                // Turns on MediaCodec hardware decoding, including HEVC and resolution changes,
                // and OpenSL ES audio output.
                setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 1L)
                setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-auto-rotate", 1L)
                setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-handle-resolution-change", 1L)
                setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-hevc", 1L)
                setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "opensles", 1L)

                // Limits how much input is probed and analyzed before playback starts.
                setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "probesize", 262144L)
                setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "analyzemaxduration", 500000L)

                setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 5L)

                // Buffering options for live input: packets are flushed at once, playback does not
                // pause to buffer, the input buffer is unbounded, and the format layer may
                // reconnect.
                setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "flush_packets", 1L)
                setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "packet-buffering", 0L)

                setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "reconnect", 1L)
                setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "infbuf", 1L)

                // Errors go to LivePlayerListener, the listener class that VLC also uses.
                setOnErrorListener(LivePlayerListener(this@Live))
                prepareAsync()
                start()
            }
        } catch (_: Exception) {
            // If building the player throws, only the error label is shown; during a watchdog
            // reconnect, reconnecting stays set, so the watchdog keeps counting and retrying.
            binding.playError.visibility = View.VISIBLE
        }
    }

    /**
     * Picks the backend, loads the playlist and registers the observers; each observer is bound to
     * viewLifecycleOwner, so it stops with the view.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        getLiveViewModel().isLoading.observe(viewLifecycleOwner) { }
        // Any value other than vlc or ijk selects ExoPlayer.
        useVlc = getLiveViewModel().livePlayer == "vlc"
        useIjk = getLiveViewModel().livePlayer == "ijk"

        getBaseViewModel().quota = 2

        if (useVlc) {
            try {
                libVlc    = LibVLC(requireContext(), ApiEndpoint.vlcOptions)
                vlcPlayer = MediaPlayer(libVlc)
                attachPlayerListeners()
            } catch (_: Exception) { }
        } else if (useIjk) {
            // IjkPlayer needs the surface lifecycle callbacks to start and stop with the surface.
            binding.surfaceView.holder.addCallback(this@Live)
        }

        // Both lists get no item animations and a cache of 20 views.
        binding.lvCategory.itemAnimator = null
        binding.lvStream.itemAnimator = null

        binding.lvCategory.setItemViewCacheSize(20)
        binding.lvStream.setItemViewCacheSize(20)

        playList = sessionPlayList.current
        // Only the dialog matters here; the return value is not used.
        playList?.let { pl ->
            checkPlaylistExpiry(pl)
        }

        // Each connected emission reloads the categories and all streams for the current playlist,
        // unless that playlist has expired.
        getBaseViewModel().connected.observe(viewLifecycleOwner) {
            playList = sessionPlayList.current
            playList?.let { pl ->
                if (checkPlaylistExpiry(pl)) return@observe
                getLiveViewModel().getLiveCategory(pl.url, pl.id, ApiEndpoint.liveCategoriesUrl(pl))
                getLiveViewModel().getAllLiveStreamsSilently(pl.url, ApiEndpoint.liveStreamsUrl(pl))
            }
        }

        // Maps the focus state onto the adapters' focus flags; in state 2 the category list also
        // posts a LiveCategoryTask.
        getBaseViewModel().credits.observe(viewLifecycleOwner){credit ->
            when(credit){
                1 -> {
                    binding.run {
                        lvCategory.suppressLayout(false)
                        lvStream.suppressLayout(false)
                        lvCategory.stopScroll()
                        lvStream.stopScroll()
                        (lvCategory.adapter as? FilterableCategoryAdapter)?.focused = false
                        (lvStream.adapter as? LiveStreamAdapter)?.setFocused(true)
                    }
                }
                2 -> {
                    binding.run {
                        lvCategory.suppressLayout(false)
                        (lvCategory.adapter as? FilterableCategoryAdapter)?.focused = true
                        (lvStream.adapter as? LiveStreamAdapter)?.setFocused(false)
                        lvCategory.post(LiveCategoryTask(this@Live, 0))
                        lvStream.suppressLayout(false)
                    }
                }
                else -> {
                    binding.run {
                        (lvCategory.adapter as? FilterableCategoryAdapter)?.focused = true
                        (lvStream.adapter as? LiveStreamAdapter)?.setFocused(true)
                    }
                }
            }
        }

        // When loading completes, the selected category is shown again with the new data.
        getLiveViewModel().isLoading.observe(viewLifecycleOwner) { loaded ->
            if (!loaded) return@observe
            (binding.lvCategory.adapter as? FilterableCategoryAdapter)?.getSelectedCategory()?.let{ showCategory(it) }
        }

        // Empty or null category data counts as a connection failure. Otherwise a Favorites entry
        // is appended, and the category adapter is rebuilt only when the ids have changed.
        getLiveViewModel().categoriesLiveData.observe(viewLifecycleOwner){ categoryList ->

            if (categoryList.isNullOrEmpty()) {
                val pl = playList
                // The failure dialog is skipped when the playlist has expired (the expired dialog
                // is shown instead), when the fragment is detached, or when another dialog is
                // already visible.
                if ((pl == null || !checkPlaylistExpiry(pl)) && isAdded && dialog?.isShowing != true) {
                    try {
                        val dialogView = layoutInflater.inflate(R.layout.dialog_no_internet, null)
                        dialog = Dialog(requireContext(), R.style.AnnouncementDialogTheme)
                        dialog?.setContentView(dialogView)
                        dialog?.setCancelable(false)
                        dialog?.window?.run {
                            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                            setLayout(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT)
                        }
                        val blurView = dialogView.findViewById<BlurView>(R.id.blurView)
                        val windowBg = requireActivity().window.decorView
                        val rootView = windowBg.findViewById<ViewGroup>(android.R.id.content)
                        val windowBackground = windowBg.background
                        val algorithm = RenderScriptBlur(requireContext())
                        blurView.setupWith(rootView, algorithm)
                            .setFrameClearDrawable(windowBackground)
                            .setBlurRadius(20f)
                            .setBlurAutoUpdate(true)

                        // The image and message are found by position among the blurred content's
                        // children: the first child is the image and the third is the message.
                        val content = blurView.getChildAt(0) as? ViewGroup
                        (content?.getChildAt(0) as? ImageView)?.setImageResource(R.drawable.captive_portal)
                        val title       = dialogView.findViewById<TextView>(R.id.tv_title)
                        title.text = "Connection Failed"
                        val message = content?.getChildAt(2) as? TextView
                        val urlText = playList?.url ?: "Unknown URL"
                        message?.text = "Could not connect to Playlist.\nPlease contact your service provider\n\nURL: $urlText"

                        dialogView.findViewById<Button>(R.id.btn_settings).run {
                            text = "Cancel"
                            setOnClickListener(ClickDispatcher(this@Live, 2))
                        }
                        dialog?.show()
                    } catch (_: Exception) { }
                }
                return@observe
            }
            // Favorites always comes last, after the server categories.
            val extendedList = categoryList.plus(LiveCategory("favorites", "Favorites", "")).toList()
            // Ids are compared in order; a first load with no adapter counts as changed.
            val hasChanged = (binding.lvCategory.adapter as? FilterableCategoryAdapter)?.let { adapter ->

                val currentIds = adapter.categories.map { it.category_id }
                val newIds = extendedList.map { it.category_id }
                currentIds != newIds
            } ?: true

            // An unchanged list keeps the existing adapter and selection and only restores
            // category focus in state 2.
            if (!hasChanged) {
                getBaseViewModel().credits.value
                    .takeIf { it == 2 }
                    ?.run { (binding.lvCategory.adapter as? FilterableCategoryAdapter)?.focused = true }
                return@observe
            }

            // Saved locks are ids separated by colons, with empty parts dropped: 12::40 gives 12
            // and 40.
            val lockedCategories = getLiveViewModel().lockCategory?.split(":")?.filter { it.isNotEmpty() } ?: emptyList()
            // Names containing adult, xxx or porn are locked automatically and merged with the
            // saved locks without duplicates.
            val adultCategories = extendedList.filter {
                it.category_name.lowercase().let { n -> n.contains("adult") || n.contains("xxx") || n.contains("porn") }
            }.map { it.category_id }
            val lockedCategoryIds = (adultCategories + lockedCategories).distinct()

            binding.lvCategory.adapter = FilterableCategoryAdapter(ArrayList(extendedList),
                ArrayList(lockedCategoryIds),
                CategorySelectionCallback(this@Live)
            )

            getBaseViewModel().credits.value.takeIf { it == 2 }?.run {
                (binding.lvCategory.adapter as? FilterableCategoryAdapter)?.focused = true}

            (binding.lvCategory.adapter as FilterableCategoryAdapter).apply {
                playList?.let { list ->
                    binding.tvProfileName.text = list.nick
                    // The profile icon follows the playlist's position among the saved playlists
                    // and cycles through five icons: position 7 gives icon index 2, and an unknown
                    // playlist uses the first icon.
                    val iconId = listOf( R.drawable.icon_user, R.drawable.icon_user1, R.drawable.icon_user2, R.drawable.icon_user3, R.drawable.icon_user4 )
                    val playlists = sessionPlayList.playLists
                    val index = playlists?.indexOfFirst { it.url == list.url && it.nick == list.nick }?.takeIf { it >= 0 } ?: 0
                    val selectedIconId = iconId[index % iconId.size]

                    binding.ivProfileIcon.setImageResource(selectedIconId)
                    binding.ivProfileIcon.visibility = View.VISIBLE
                }
                // When the saved category is Favorites and other categories exist,
                // start on index 1 (the first normal category)
                if (getLiveViewModel().categoryIndex == 0) {
                    val isFav = getSelectedCategory()?.category_id == "favorites"
                    val hasOthers = this.itemCount > 1

                    if (isFav && hasOthers) {
                        getLiveViewModel().categoryIndex = 1
                        this.selectedIndex = 1 // Force selection to Index 1
                    } else {
                        this.selectedIndex = getLiveViewModel().categoryIndex
                    }
                } else {
                    this.selectedIndex = getLiveViewModel().categoryIndex
                }
            }

            // Final UI sync
            scrollToPosition(binding.lvCategory, (binding.lvCategory.adapter as FilterableCategoryAdapter).selectedIndex ,false)

                (binding.lvCategory.adapter as? FilterableCategoryAdapter)?.getSelectedCategory()?.let{ showCategory(it) }
            }

        // Shows the programme airing now and up to four upcoming entries.
        getLiveViewModel().epgListing.observe(viewLifecycleOwner) { epgListing ->
            epgListing ?: return@observe
            // EPG times are compared in epoch seconds.
            val currentTime = System.currentTimeMillis() / 1000
            // findLast picks the last entry whose start and end bracket now; entries missing a
            // start or an end are skipped.
            val current = epgListing.epgListings.findLast {
                val start = it.start ?: return@findLast false
                val startTime = ApiEndpoint.toEpochSeconds(start)
                val end = it.end ?: return@findLast false
                startTime <= currentTime && currentTime <= ApiEndpoint.toEpochSeconds(end)
            }
            if (current != null) {
                val title = ApiEndpoint.decodeBase64(current.title)
                binding.tvTitle.text = title

                val description = ApiEndpoint.decodeBase64(current.description)
                binding.tvDec.text = description

                binding.tvStartTimer.text = ApiEndpoint.toHourMinute(current.start ?: "")
                binding.tvEndTimer.text = ApiEndpoint.toHourMinute(current.end ?: "")
                val elapsedTime = currentTime - ApiEndpoint.toEpochSeconds(current.start!!)
                val totalDuration = ApiEndpoint.toEpochSeconds(current.end!!) - ApiEndpoint.toEpochSeconds(current.start!!)
                // For start 1000, end 4600 and now 2800, the result is 1800 × 100 / 3600 = 50
                // percent; values outside 0 to 100 are clamped.
                val progressPercentage = ((elapsedTime * 100) / totalDuration).toInt().coerceIn(0,100)
                binding.progress.progress = progressPercentage
            } else{
                binding.tvTitle.text = "No Information"
                binding.tvDec.text = "No Information"
                binding.tvStartTimer.text = "00:00"
                binding.tvEndTimer.text = "00:00"
                binding.progress.progress = 0
            }
            // Only entries starting after now are kept, in list order, then capped at four.
            val filteredEpg = epgListing.epgListings.filter {
                it.start?.let { startTime -> ApiEndpoint.toEpochSeconds(startTime) > currentTime } == true
            }.take(4)
            binding.epgList.adapter = EpgAdapter(filteredEpg)
        }
    }

    /**
     * Shows a blurred, non-cancelable dialog for an expired subscription with the formatted date;
     * its button is handled by LivePlaylistClickListener. Does nothing when the fragment is
     * detached or another dialog is showing.
     */
    fun showExpiredDialog(s: String) {
        if (!isAdded || dialog?.isShowing == true) return
        val dialogView = layoutInflater.inflate(R.layout.dialog_vpn_expired, null)

        val blurView = dialogView.findViewById<BlurView>(R.id.blurView)
        val windowBg = requireActivity().window.decorView
        val rootView = windowBg.findViewById<ViewGroup>(android.R.id.content)
        blurView.setupWith(rootView, RenderScriptBlur(requireContext()))
            .setFrameClearDrawable(windowBg.background)
            .setBlurRadius(20f)
            .setBlurAutoUpdate(true)

        val title = dialogView.findViewById<TextView>(R.id.tvTitle)
        val message = dialogView.findViewById<TextView>(R.id.tvMessage)
        val button = dialogView.findViewById<Button>(R.id.btnClose)
        val icon = dialogView.findViewById<ImageView>(R.id.ivDialogIcon)

        title.text = "Playlist Expired"
        message.text = "YOUR SUBSCRIPTION HAS EXPIRED!\n\nExpiration Date: $s\n\nPlease contact your provider to renew."
        button.text = "Back to Profiles"

        try { icon.setImageResource(R.drawable.icon_expire) } catch (_: Exception) {}

        dialog = Dialog(requireContext(), R.style.AnnouncementDialogTheme)
        dialog?.setContentView(dialogView)
        dialog?.setCancelable(false)
        dialog?.window?.run {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setLayout(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT)
        }

        button.setOnClickListener(LivePlaylistClickListener(this))
        dialog?.show()
    }

    /**
     * Uses the same layout as the expired dialog but is cancelable and shows the day count and
     * date; it hides the splash on MainActivity before showing.
     */
    fun showExpiringDialog(days: Long, dateStr: String) {
        if (!isAdded || dialog?.isShowing == true) return
        val dialogView = layoutInflater.inflate(R.layout.dialog_vpn_expired, null)

        val blurView = dialogView.findViewById<BlurView>(R.id.blurView)
        val windowBg = requireActivity().window.decorView
        val rootView = windowBg.findViewById<ViewGroup>(android.R.id.content)
        blurView.setupWith(rootView, RenderScriptBlur(requireContext()))
            .setFrameClearDrawable(windowBg.background)
            .setBlurRadius(20f)
            .setBlurAutoUpdate(true)

        val title = dialogView.findViewById<TextView>(R.id.tvTitle)
        val message = dialogView.findViewById<TextView>(R.id.tvMessage)
        val button = dialogView.findViewById<Button>(R.id.btnClose)
        val icon = dialogView.findViewById<ImageView>(R.id.ivDialogIcon)

        title.text = "Subscription Expiring Soon"
        message.text = "Your provider subscription will expire in $days days.\n\nExpiration Date: $dateStr\n\nPlease contact your provider soon to renew."
        message.setTextColor(Color.WHITE)
        button.text = "Dismiss"

        // If setting the info icon throws, the expired icon is used instead.
        try {
            icon.setImageResource(R.drawable.info)
        } catch (_: Exception) {
            icon.setImageResource(R.drawable.icon_expire)
        }

        dialog = Dialog(requireContext(), R.style.AnnouncementDialogTheme)
        dialog?.setContentView(dialogView)
        dialog?.setCancelable(true)
        dialog?.window?.run {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setLayout(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT)
        }

        // dialog was assigned just above, so the non-null assertion holds here.
        button.setOnClickListener(app.player.DialogDismissListener(dialog!!, 5))
        (activity as? MainActivity)?.hideSplash()
        dialog?.show()

    }

    /**
     * Builds the stream adapter for the selected category, restores the saved stream when this
     * category is the saved one, and may auto-play it. Ends by setting categoryChanging, which
     * lets DPAD_RIGHT enter the list.
     */
    fun showLiveStream(streamList: Array<LiveStream>) {

        val categoryAdapter = binding.lvCategory.adapter as? FilterableCategoryAdapter
        val selectedCategory = categoryAdapter?.getSelectedCategory()

        // An empty Favorites category shows its placeholder instead of the list.
        if (selectedCategory?.category_id == "favorites" && streamList.isEmpty()) {
            binding.emptyFavoritesLayout.visibility = View.VISIBLE
            binding.lvStream.visibility = View.INVISIBLE
            binding.lockedCategoryLayout.visibility = View.GONE
        } else {
            binding.emptyFavoritesLayout.visibility = View.GONE
            binding.lvStream.visibility = View.VISIBLE
            binding.lockedCategoryLayout.visibility = View.GONE
        }

        // Favorite ids are read from a string set in shared preferences so the new adapter can
        // mark rows.
        val sharedPref = requireContext().getSharedPreferences("favorites", Context.MODE_PRIVATE)
        val favoriteIds = sharedPref.getStringSet("fav_ids", emptySet()) ?: emptySet()
        val currentAdapter: LiveStreamAdapter? = binding.lvStream.adapter as? LiveStreamAdapter

        // The same streams in the same order reuse the current adapter and return early; this
        // early return leaves categoryChanging as it was.
        if (currentAdapter != null &&
            currentAdapter.getStreamArray().toList() ==
            streamList.toList()) {
            // In stream focus the reused adapter is unfocused, as a new one would be below.
            if (getBaseViewModel().credits.value == 2)
            {
                currentAdapter.setFocused(false)
            }
            return
        }

        // Toggling a favorite on a row refreshes only that row and shows a toast; the adapter's
        // last callback does nothing.
        val adapter = LiveStreamAdapter(requireContext(),
            { stream ->
                val streamAdapter = binding.lvStream.adapter as? LiveStreamAdapter
                val isNowFavorite = streamAdapter?.toggleFavorite(requireContext(), stream.stream_id) == true
                val position = streamAdapter?.getStreamArray()?.indexOfFirst { it.stream_id == stream.stream_id } ?: -1

                if (position >= 0) {
                    streamAdapter?.notifyItemChanged(position)
                }

                val message = if (isNowFavorite) "❤️ Added to favorites" else "💔 Removed from favorites"
                Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
            },
            streamList.toList(),
            favoriteIds,
            { })

        binding.lvStream.adapter = adapter

        if (getBaseViewModel().credits.value == 2)
        {
            adapter.setFocused(false)
        }

        // Restoring applies only when the selected category index equals the saved one; otherwise
        // no stream is selected or marked.
        if (categoryAdapter != null && getLiveViewModel().categoryIndex == categoryAdapter.selectedIndex) {
            adapter.selectedPosition = getLiveViewModel().streamIndex
            adapter.setMarkerVisible(true)
            scrollToPosition(binding.lvStream ,getLiveViewModel().streamIndex,false)

            adapter.getSelectedStream()?.let { selectedStream ->
                binding.textTitle.text = selectedStream.name

                val credits = getBaseViewModel().credits.value
                // The first show after the view is created always auto-plays; later shows
                // auto-play only when stream focus is active and nothing is playing.
                val shouldAutoPlay = !autoPlayPending && credits == 2 && !isPlayerPlaying()
                val canAutoPlay = autoPlayPending || shouldAutoPlay
                if (canAutoPlay) {
                    autoPlayPending = false
                    playStream(selectedStream)
                    categoryAdapter.focused = true
                    adapter.setFocused(false)
                    // After auto-play, focus moves to the stream-list state.
                    getBaseViewModel().credits.postValue(2)

                    // The EPG loads with the server's time rather than the device clock.
                    val liveViewModel = getLiveViewModel()
                    (liveViewModel.networkService as NetworkService).getCurrentTime(TimeCallback { currentTime: Long ->
                        playbackPosition = currentTime
                        getLiveViewModel().loadEpg(playbackPosition, ApiEndpoint.liveSimpleDataTableUrl(playList!!, selectedStream))
                    })
                }

            }
        } else {
            // A category other than the saved one starts with no selection and no playing marker.
            adapter.selectedPosition = -1
            adapter.setMarkerVisible(false)
        }

        // Set on every path that builds a new adapter, and only after selection and playback are
        // settled.
        categoryChanging = true
    }

    /**
     * Ignored while category focus is active. Outside Favorites it only refreshes the selected
     * row. Inside Favorites a removal rebuilds the list without that stream and keeps the
     * selection near where it was.
     */
    fun toggleFavoriteFromActivity(stream: LiveStream) {
        if (getBaseViewModel().credits.value == 1) return
        val adapter = binding.lvStream.adapter as? LiveStreamAdapter
        val oldSelectedPosition = adapter?.selectedPosition ?: 0
        val isNowFavorite = adapter?.toggleFavorite(requireContext(), stream.stream_id) == true

        val categoryAdapter = binding.lvCategory.adapter as? FilterableCategoryAdapter
        val currentCategory = categoryAdapter?.getSelectedCategory()
        val isFavoritesView = currentCategory?.category_id == "favorites"

        if (!isNowFavorite && isFavoritesView) {
            val currentList = ArrayList(adapter?.getStreamArray()?.toList() ?: emptyList())
            val removedIndex = currentList.indexOfFirst { it.stream_id == stream.stream_id }
            // Id of the stream under the playing marker, taken before the rebuild so the marker
            // can follow it to its new index.
            val savedPlayingId = adapter?.markedPosition?.takeIf { it in adapter.getStreamArray().indices }?.let { adapter.getStreamArray()[it].stream_id }

            if (removedIndex != -1) {
                currentList.removeAt(removedIndex)
                // Removing the last favorite shows the empty placeholder and returns focus to the
                // categories.
                if (currentList.isEmpty()) {
                    binding.emptyFavoritesLayout.visibility = View.VISIBLE
                    binding.lvStream.visibility = View.INVISIBLE
                    binding.textTitle.text = ""
                    getBaseViewModel().credits.postValue(1)
                    return
                }

                // The selection stays at the removed index, or moves to the new last item when the
                // last one was removed: removing index 4 of 5 selects index 3.
                val targetIndex = when {
                    currentList.isEmpty() -> -1
                    removedIndex >= currentList.size -> currentList.size - 1
                    else -> removedIndex
                }

                val sharedPref = requireContext().getSharedPreferences("favorites", Context.MODE_PRIVATE)
                val favoriteIds = sharedPref.getStringSet("fav_ids", emptySet()) ?: emptySet()

                // Rows of the rebuilt adapter toggle favorites through this method, and clicks
                // save the index and play the stream.
                val newAdapter = LiveStreamAdapter(requireContext(), ::toggleFavoriteFromActivity, currentList, favoriteIds) { clickedStream ->
                    val streamAdapter = binding.lvStream.adapter as? LiveStreamAdapter
                    getLiveViewModel().streamIndex = streamAdapter?.selectedPosition ?: 0
                    playStream(clickedStream)
                    streamAdapter?.setMarkerVisible(true)
                }
                newAdapter.setFocused(false)
                binding.lvStream.adapter = newAdapter

                if (targetIndex != -1) {
                    newAdapter.selectStream(targetIndex)
                    scrollToPosition(binding.lvStream, targetIndex, false)
                    binding.textTitle.text = newAdapter.getSelectedStream()?.name ?: ""
                    getLiveViewModel().streamIndex = targetIndex

                    val newMarkedIndex = currentList.indexOfFirst { it.stream_id == savedPlayingId }
                    // If the playing stream is still present, the marker moves to its new index
                    // without restarting playback; otherwise the stream now at the target index is
                    // played and marked.
                    if (newMarkedIndex != -1) {
                        newAdapter.markedPosition = newMarkedIndex
                        newAdapter.notifyDataSetChanged()
                    } else if (currentList.isNotEmpty()) {
                        val indexToPlay = targetIndex.coerceAtMost(currentList.lastIndex)
                        newAdapter.selectStream(indexToPlay)
                        newAdapter.markedPosition = indexToPlay
                        newAdapter.notifyDataSetChanged()
                        playStream(currentList[indexToPlay])
                        binding.textTitle.text = currentList[indexToPlay].name
                        newAdapter.setMarkerVisible(true)
                        getLiveViewModel().streamIndex = indexToPlay
                    }

                } else {
                    binding.textTitle.text = ""
                    newAdapter.setMarkerVisible(false)
                }
            }
        } else {
            // Outside a Favorites removal, only the row that was selected is redrawn to show the
            // new favorite state.
            adapter?.notifyItemChanged(oldSelectedPosition)
        }

        val message = if (isNowFavorite) "❤️ Added to favorites" else "💔 Removed from favorites"
        Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
    }

    /**
     * Accessor used throughout instead of the delegated property.
     */
    fun getLiveViewModel(): LiveViewModel {
        return viewModel
    }

    /**
     * JvmName gives this method a different JVM name, so it does not clash with the getter
     * generated for the baseViewModel property.
     */
    @JvmName("baseViewModelOf")
    fun getBaseViewModel(): BaseViewModel {
        return baseViewModel
    }

    override fun surfaceChanged(
        holder: SurfaceHolder,
        format: Int,
        width: Int,
        height: Int
    ) {
    }

    /**
     * Plays the remembered URL when the surface appears while the fragment is resumed and no
     * IjkPlayer exists, which picks up playIjkUrl calls that returned early for an invalid
     * surface.
     */
    override fun surfaceCreated(holder: SurfaceHolder) {
        if (useIjk && isResumed && ijkPlayer == null) currentUrl?.let { playIjkUrl(it) }
    }

    /**
     * The IjkPlayer draws to this surface, so it is released with the surface; surfaceCreated
     * starts it again.
     */
    override fun surfaceDestroyed(holder: SurfaceHolder) {
        if (useIjk) releaseIjkPlayer()
    }

}
