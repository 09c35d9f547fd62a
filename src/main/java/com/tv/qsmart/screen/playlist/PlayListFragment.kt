/*
 * Shows the device's MAC address and app key, asks the server for this device's playlists, and
 * lists them as horizontal cards driven by the remote's D-pad. onViewCreated sends a device-info
 * request and starts a 5-second poll on mainHandler. LiveData observers on the shared view models
 * fill the list, cache it in the database, fall back to that cache on error, and copy subscription
 * answers into a card. Choosing a card goes through checkPortalPlaylist, then
 * onSubscriptionChecked, then openPlaylist, which resets preferences and navigates. pendingCheckId
 * and pendingPlayList tie each subscription request to its answer.
 */
package com.tv.qsmart.screen.playlist

import android.app.Application
import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.view.GravityCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.LinearLayoutManager

import app.session.SessionPlayList

import com.tv.qsmart.R
import com.tv.qsmart.db.dao.TvDao
import com.tv.qsmart.model.DeviceInfo
import com.tv.qsmart.model.DeviceInfoPayload
import com.tv.qsmart.model.PlayList
import com.tv.qsmart.model.PlayerInfo
import com.tv.qsmart.network.PortalAuthState
import com.tv.qsmart.network.ResponseState
import com.tv.qsmart.repository.NetworkService
import com.tv.qsmart.screen.main.MainActivity
import com.tv.qsmart.util.ApiEndpoint
import com.tv.qsmart.util.DialogHelper
import com.tv.qsmart.util.Endpoints
import com.tv.qsmart.viewmodel.BaseViewModel

import dagger.hilt.android.AndroidEntryPoint

import app.profile.ProfileAdapter
import app.di.HiltPlayListFragmentBase

import com.tv.qsmart.databinding.FragmentPlaylistBinding

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

import javax.inject.Inject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@AndroidEntryPoint
class PlayListFragment : HiltPlayListFragmentBase() {

    /**
     * Receives the full list in the playLists observer and the chosen playlist in openPlaylist.
     */
    @Inject
    lateinit var sessionPlayList: SessionPlayList

    @Inject
    lateinit var tvDao: TvDao

    private lateinit var binding: FragmentPlaylistBinding
    /**
     * Both view models come from activityViewModels, so this fragment shares the activity-scoped
     * instances with other fragments of the same activity.
     */
    internal val playListViewModel: PlayListViewModel by activityViewModels()
    private val baseViewModel: BaseViewModel by activityViewModels()

    /**
     * Raw MAC as read in onViewCreated; the label shows it upper-cased.
     */
    internal var macAddress = ""
    private var deviceInfo: DeviceInfo? = null
    /**
     * Card whose player-info answer is awaited; the playerInfoState observer writes status, expiry
     * and connection counts into this object.
     */
    internal var pendingPlayList: PlayList? = null
    /**
     * Id of the playlist whose subscription check is running, or null. onSubscriptionChecked and
     * the 10-second fallback act only while it matches, and whichever runs first clears it. So one
     * check ends in at most one dialog or one navigation.
     */
    private var pendingCheckId: Int? = null
    /**
     * Kept so a second expired check does not stack a second dialog while one is still showing.
     */
    private var expiredDialog: Dialog? = null
    private var loadingDialog: Dialog? = null
    /**
     * Read by the device-info observer; while false, each successful response starts a
     * PortalFetchTask thread.
     */
    internal var appKeyRequested = false

    /**
     * Posts to the main looper, so the poll and the check fallback run on the UI thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    private val pollIntervalMs = 5_000L
    /**
     * Last check time in milliseconds per playlist id. With a last check at 100 000 and now at 130
     * 000, the gap is 30 000, under the 60 000 cooldown, so refreshPlaylistInfo skips a non-forced
     * check.
     */
    private val lastCheckTimes = mutableMapOf<Int, Long>()
    private val checkCooldownMs = 60_000L

    // ── Portal info fetch ──
    internal fun fetchPortalInfo(playList: PlayList) {
        // The base is everything before the first "/c", so a URL of the form base/c/ gives base.
        val baseUrl = playList.url.substringBefore("/c")
        // Authentication must succeed before account info is asked for. Any exception ends the
        // coroutine with no answer, leaving pendingCheckId set, so the 10-second fallback in
        // checkPortalPlaylist opens the playlist.
        lifecycleScope.launch(Dispatchers.IO) {
            try { com.tv.qsmart.network.PortalClient.authenticate(baseUrl, playList.userName, playList.password) } catch (e: Exception) { return@launch }
            val info = try { com.tv.qsmart.network.PortalClient.getAccountInfo(baseUrl) } catch (e: Exception) { return@launch }
            // Each field is replaced only when the portal returned a value; a null keeps the
            // stored one.
            playList.status = info.status ?: playList.status
            playList.exp_date = info.expDate ?: playList.exp_date
            playList.active_cons = info.activeCons ?: playList.active_cons
            playList.max_connections = info.maxConnections ?: playList.max_connections
            // Switches to the main thread because onSubscriptionChecked touches dialogs and views.
            withContext(Dispatchers.Main) { onSubscriptionChecked(playList) }
        }
    }

    // ── Subscription check logic (reused) ──
    private fun onSubscriptionChecked(playList: PlayList) {
        // Only the answer for the awaited playlist counts. A stale or duplicate answer, or one
        // after the fallback cleared the id, stops here.
        val id = pendingCheckId ?: return
        if (id != playList.id) return
        pendingCheckId = null
        // The dismiss is wrapped because the dialog's window may already be gone.
        try { loadingDialog?.dismiss() } catch (e: Exception) {}
        loadingDialog = null

        // Fragment may be detached by now — nothing to show
        if (!isAdded) return

        // Re-evaluated on the fields the check just wrote into playList.
        val expired = isExpired(playList)

        if (expired) {
            // Parse exp_date for display
            var formattedExpDate = playList.exp_date ?: "Unknown"
            try {
                playList.exp_date?.let { raw ->
                    val ts = raw.toLongOrNull()
                    val d = if (ts != null) {
                        // A number longer than 10 digits is read as milliseconds, otherwise as
                        // seconds. For example, a 10-digit value is multiplied by 1000.
                        if (raw.length > 10) java.util.Date(ts) else java.util.Date(ts * 1000)
                    } else {
                        val fmts = arrayOf("MMMM d, yyyy, hh:mm a", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd", "dd-MM-yyyy", "MM/dd/yyyy", "dd/MM/yyyy")
                        // Formats are tried in order, non-lenient so a mismatch throws instead of
                        // rolling over. The first that parses wins; none gives null.
                        fmts.firstNotNullOfOrNull { f -> try { SimpleDateFormat(f, Locale.US).apply { isLenient = false }.parse(raw) } catch (e: Exception) { null } }
                    }
                    if (d != null) formattedExpDate = java.text.SimpleDateFormat("MMMM d, yyyy", java.util.Locale.US).format(d)
                }
            } catch (e: Exception) {}

            // Guard: fragment may have been detached while parsing
            if (!isAdded) return
            // A new dialog is built only when none exists or the old one is no longer showing.
            if (expiredDialog == null || !expiredDialog!!.isShowing) {
                val eiv = layoutInflater.inflate(R.layout.dialog_vpn_expired, null)

                // Apply Blur
                val blurEi = eiv.findViewById<eightbitlab.com.blurview.BlurView>(R.id.blurView)
                // The blur samples the activity's content view behind the dialog and keeps
                // updating while the dialog is up.
                val rootView = requireActivity().window.decorView
                blurEi.setupWith(rootView.findViewById(android.R.id.content), eightbitlab.com.blurview.RenderScriptBlur(requireContext()))
                    .setFrameClearDrawable(rootView.background)
                    .setBlurRadius(20f)
                    .setBlurAutoUpdate(true)

                eiv.findViewById<TextView>(R.id.tvTitle).text = "Playlist Expired"
                eiv.findViewById<TextView>(R.id.tvMessage).apply { text = "YOUR SUBSCRIPTION HAS EXPIRED!\n\nExpiration Date: $formattedExpDate\n\nPlease contact your provider to renew."; setTextColor(android.graphics.Color.RED) }
                eiv.findViewById<android.widget.Button>(R.id.btnClose).text = "Close"
                try { eiv.findViewById<ImageView>(R.id.ivDialogIcon).setImageResource(R.drawable.icon_expire) } catch (e: Exception) {}
                // Not cancelable, so only Close dismisses it. The transparent, full-screen (-1 is
                // MATCH_PARENT) window lets the blur fill the screen.
                expiredDialog = Dialog(requireContext(), R.style.AnnouncementDialogTheme).apply {
                    setContentView(eiv)
                    setCancelable(false)
                    window?.setBackgroundDrawable(android.graphics.drawable.ColorDrawable(android.graphics.Color.TRANSPARENT))
                    window?.setLayout(-1, -1)
                }
                // Clearing the field lets the next expired check build a fresh dialog.
                eiv.findViewById<android.widget.Button>(R.id.btnClose).setOnClickListener { expiredDialog?.dismiss(); expiredDialog = null }
                expiredDialog?.show()
            }
        } else {
            // The fresh data shows the subscription is still valid, so the playlist opens.
            openPlaylist(playList)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentPlaylistBinding.inflate(inflater)
        return binding.root
    }

    /**
     * The poll stops whenever the view is destroyed or the fragment pauses.
     */
    override fun onDestroyView() { super.onDestroyView(); mainHandler.removeCallbacks(pollRunnable) }
    override fun onPause() { super.onPause(); mainHandler.removeCallbacks(pollRunnable) }
    /**
     * Removing first keeps resume from queueing a second chain; the poll restarts only once
     * deviceInfo is known.
     */
    override fun onResume() { super.onResume(); mainHandler.removeCallbacks(pollRunnable); deviceInfo?.let { mainHandler.postDelayed(pollRunnable, pollIntervalMs) } }

    /**
     * Re-sends the device-info request every 5 s. It reposts itself only while the fragment is
     * added and resumed, so the chain ends by itself otherwise.
     */
    private val pollRunnable = object : Runnable {
        override fun run() {
            if (isAdded && isResumed) {
                deviceInfo?.let { u ->
                    (playListViewModel.repository as NetworkService).getDeviceInfo(u, DeviceInfoCallback(playListViewModel))
                }
                mainHandler.postDelayed(this, pollIntervalMs)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Header entrance animation (fade + zoom)
        binding.tvHeader.apply {
            alpha = 0f
            scaleX = 0.8f
            scaleY = 0.8f
            animate()
                .alpha(1f)
                .scaleX(1f)
                .scaleY(1f)
                .setDuration(800)
                .start()
        }

        // Cards scroll horizontally; fixed size lets the list skip re-measuring itself when its
        // contents change.
        binding.rvPlaylist.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        binding.rvPlaylist.setHasFixedSize(true)

        // Nothing below runs without an application, so then no device request or poll starts.
        val application: Application? = requireActivity().application
        if (application != null) {
            val rawMacAddress = ApiEndpoint.getBestMacAddress(application)

            macAddress = rawMacAddress
            binding.tvMacAddress.text = rawMacAddress.uppercase()
            binding.tvAppKey.text = "Loading..."

            // The key is generated locally from the raw MAC. The label shows "Loading..." until
            // the server's appkey arrives in deviceInfoState.
            val generatedKey = ApiEndpoint.generateAppKey(rawMacAddress)
            val info = DeviceInfo(rawMacAddress, generatedKey, "Android")
            deviceInfo = info
            (playListViewModel.repository as NetworkService).getDeviceInfo(info, DeviceInfoCallback(playListViewModel))
            // The first poll fires 5 s after this initial request.
            mainHandler.removeCallbacks(pollRunnable); if (deviceInfo != null) mainHandler.postDelayed(pollRunnable, pollIntervalMs)
        }

        // Each response from the initial request and every poll lands here.
        playListViewModel.deviceInfoState.observe(viewLifecycleOwner) { state ->
            if (state is ResponseState.Success) {
                val response = state.response as DeviceInfoPayload
                val appkey = response.appkey
                if (!appkey.isNullOrEmpty()) {
                    binding.tvAppKey.text = appkey
                    // The server's appkey is stored in baseViewModel.macAddress as the field
                    // stands.
                    baseViewModel.macAddress = appkey
                } else {
                    binding.tvAppKey.text = "Unknown"
                }

                val macAddress = binding.tvMacAddress.text.toString()
                // A null appkey falls back to that stored value, then to an empty string.
                val appKey = appkey ?: baseViewModel.macAddress ?: ""

                // The edit-playlists URL carries mac and appkey as query parameters and is fetched
                // on a plain thread. It runs only if both values are non-empty.
                if (!appKeyRequested && macAddress.isNotEmpty() && appKey.isNotEmpty()) {
                    val infoUrl = Endpoints.EDIT_PLAYLISTS + "?mac=" + macAddress + "&appkey=" + appKey
                    Thread(PortalFetchTask(this, infoUrl)).start()
                }

                // --- Auto-Cache: save playlists to DB automatically ---
                val playLists = response.playList
                // Every successful response overwrites the cache, so the Error branch loads the
                // last list the server sent.
                if (playLists != null) {
                    playListViewModel.savePlaylistsToDb(playLists)
                }
            } else if (state is ResponseState.Error) {
                // Server failed — fall back to cached playlists
                playListViewModel.loadPlaylistsFromDb()
            }
        }

        // A non-empty list shows the cards; an empty or null list hides them.
        playListViewModel.playLists.observe(viewLifecycleOwner) { playLists ->
            if (!playLists.isNullOrEmpty()) {
                binding.rvPlaylist.visibility = View.VISIBLE
                sessionPlayList.playLists = playLists
                // An existing adapter gets the new list, and focus is left as is. Only the first
                // non-empty list builds an adapter and sets focus.
                val existingAdapter = binding.rvPlaylist.adapter as? ProfileAdapter
                if (existingAdapter != null) {
                    existingAdapter.listOfUser = playLists
                    existingAdapter.notifyDataSetChanged()
                } else {
                    val lastUsed = playListViewModel.playListUrl
                    val profileAdapter = ProfileAdapter(
                        listOfUser = playLists,
                        activeUrl = lastUsed,
                        onPrimaryAction = FocusedItemHandler(this),
                        onSecondaryAction = RefreshItemHandler(this),
                        onTertiaryAction = InfoItemHandler(this)
                    )
                    binding.rvPlaylist.adapter = profileAdapter

                    // Focus on the saved playlist if it exists
                    var targetIndex = 0
                    // The last card whose URL equals the saved one wins; with no match, focus goes
                    // to card 0.
                    playListViewModel.playListUrl?.let { savedUrl ->
                        playLists.forEachIndexed { index, pl ->
                            if (pl.url == savedUrl) targetIndex = index
                        }
                    }

                    binding.rvPlaylist.scrollToPosition(targetIndex)
                    // Posted because the item's view holder exists only after the next layout
                    // pass. If the card lacks container_profile, the item's focus is cleared
                    // instead.
                    binding.rvPlaylist.post {
                        binding.rvPlaylist.findViewHolderForAdapterPosition(targetIndex)?.itemView?.let {
                            val container = it.findViewById<View>(R.id.container_profile)
                            container?.requestFocus() ?: it.clearFocus()
                        }
                    }
                }
                // Credits are set to 1 unless they are 0 for the open drawer; a 0 left by a screen's
                // top-level Back (the activity's Back then returns here) is set to 1 too.
                if (baseViewModel.credits.value != 0 ||
                    (activity as? MainActivity)?.binding?.drawerLayout?.isDrawerOpen(GravityCompat.START) != true) {
                    // Credits end up 1 in every case except 0 while the drawer is open.
                    baseViewModel.credits.postValue(1)
                }
            } else {
                // Clear adapter to remove stale profiles from previous session
                binding.rvPlaylist.adapter = null
                binding.rvPlaylist.visibility = View.GONE
            }
        }

        // ── Player info state ──
        playListViewModel.playerInfoState.observe(viewLifecycleOwner) { state ->
            when (state) {
                is ResponseState.Success -> {
                    // pendingPlayList is read once so the check below and the writes use the same
                    // card.
                    val pi = state.response as PlayerInfo
                    val pl = pendingPlayList
                    // Another card's answer (another username) leaves the pending card's values alone.
                    if (pl != null && (pi.userInfo.username == pl.userName || pl.userName.isEmpty())) {
                        pl.status = pi.userInfo.status
                        pl.exp_date = pi.userInfo.exp_date
                        pl.active_cons = pi.userInfo.active_cons
                        pl.max_connections = pi.userInfo.max_connections
                        // The card is persisted, and its check time also feeds the cooldown in
                        // refreshPlaylistInfo.
                        playListViewModel.updatePlaylistInDb(pl)
                        // Record the check time for the cooldown
                        lastCheckTimes[pl.id] = System.currentTimeMillis()

                        // An answer that only refreshes a card, with no pending check for it,
                        // stops after the save.
                        if (pendingCheckId == pl.id) {
                            onSubscriptionChecked(pl)
                        }
                    }
                }
                else -> {}
            }
        }
    }

    /** True when the key was acted on here; other keys go on to the activity and the focus search. */
    fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Card-to-card moves and Enter act only when credits is 1; otherwise those keys return
        // false.
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                // With credits null or other than 1, Back consumes one credit and adds it back if
                // that succeeded. With exactly 1, a successful consume finishes the activity.
                val currentCredits = baseViewModel.credits.value
                if (currentCredits == null || currentCredits != 1) {
                    baseViewModel.consumeCredits(1) { if (it) baseViewModel.addCredits(1) }
                } else {
                    // Back button — exit app
                    baseViewModel.consumeCredits(1) { if (it) requireActivity().finish() }
                }
                // The activity's Back goes on and leaves the app.
                return false
            }
            KeyEvent.KEYCODE_DPAD_UP -> {
                // From the refresh/info buttons back up to the profile card
                val focused = binding.rvPlaylist.findFocus()
                if (focused != null && (focused.id == R.id.iv_refresh || focused.id == R.id.iv_info)) {
                    val parent = focused.parent as? View
                    val grandParent = parent?.parent as? View
                    grandParent?.findViewById<View>(R.id.container_profile)?.requestFocus()
                } else return false
            }
            KeyEvent.KEYCODE_DPAD_DOWN -> {
                // From the profile card down to the first visible button
                val focused = binding.rvPlaylist.findFocus()
                if (focused != null && focused.id == R.id.container_profile) {
                    val parent = focused.parent as? View
                    // Refresh is preferred over info. If neither is visible, false hands the key
                    // to the default focus search.
                    val refresh = parent?.findViewById<View>(R.id.iv_refresh)
                    if (refresh != null && refresh.visibility == View.VISIBLE) {
                        refresh.requestFocus()
                        return true
                    }
                    val info = parent?.findViewById<View>(R.id.iv_info)
                    if (info != null && info.visibility == View.VISIBLE) {
                        info.requestFocus()
                        return true
                    }
                }
                return false
            }
            KeyEvent.KEYCODE_DPAD_LEFT -> {
                val focused = binding.rvPlaylist.findFocus()
                // From info, Left moves to refresh within the same card.
                if (focused != null && focused.id == R.id.iv_info) {
                    (focused.parent as? View)?.findViewById<View>(R.id.iv_refresh)?.requestFocus()
                    return true
                }
                if (baseViewModel.credits.value != 1) return false
                val adapter = binding.rvPlaylist.adapter as ProfileAdapter? ?: return false
                // adapter.selected is the current card index; at index 0 the key is not consumed.
                val current = adapter.selected
                if (current > 0) {
                    val target = current - 1
                    binding.rvPlaylist.scrollToPosition(target)
                    binding.rvPlaylist.post {
                        binding.rvPlaylist.findViewHolderForAdapterPosition(target)?.itemView
                            ?.findViewById<View>(R.id.container_profile)?.requestFocus()
                    }
                } else return false
            }
            KeyEvent.KEYCODE_DPAD_RIGHT -> {
                val focused = binding.rvPlaylist.findFocus()
                // From refresh, Right moves to info within the same card.
                if (focused != null && focused.id == R.id.iv_refresh) {
                    (focused.parent as? View)?.findViewById<View>(R.id.iv_info)?.requestFocus()
                    return true
                }
                if (baseViewModel.credits.value != 1) return false
                val adapter = binding.rvPlaylist.adapter as ProfileAdapter? ?: return false
                val current = adapter.selected
                // At the last index, itemCount - 1, the key is not consumed.
                if (current < adapter.itemCount - 1) {
                    val target = current + 1
                    binding.rvPlaylist.scrollToPosition(target)
                    binding.rvPlaylist.post {
                        binding.rvPlaylist.findViewHolderForAdapterPosition(target)?.itemView
                            ?.findViewById<View>(R.id.container_profile)?.requestFocus()
                    }
                } else return false
            }
            KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER -> {
                if (baseViewModel.credits.value == 1) {
                    val focused = binding.rvPlaylist.findFocus()
                    // A focused refresh or info button handles Enter through its own click
                    // listener.
                    if (focused != null && (focused.id == R.id.iv_refresh || focused.id == R.id.iv_info)) {
                        focused.performClick()
                        return true
                    }
                    val adapter = binding.rvPlaylist.adapter as ProfileAdapter?
                    if (adapter != null) {
                        val index = adapter.selected
                        // An index outside the list falls back to the first card.
                        val playList = if (index >= 0 && index < adapter.listOfUser.size) {
                            adapter.listOfUser[index]
                        } else {
                            adapter.listOfUser.firstOrNull() ?: adapter.listOfUser[0]
                        }
                        checkPortalPlaylist(playList)
                    }
                } else return false
            }
            else -> return false
        }
        // Branches that did not return earlier consumed the key.
        return true
    }

    /**
     * Only a playlist whose stored expiry is past gets a fresh check; any other opens at once.
     */
    internal fun checkPortalPlaylist(playList: PlayList) {
        if (isExpired(playList)) {
            pendingPlayList = playList
            pendingCheckId = playList.id
            loadingDialog = DialogHelper.showLoadingDialog(requireActivity(), "Checking subscription...")
            // forceCheck bypasses the 60-second cooldown, so the check always sends a request.
            refreshPlaylistInfo(playList, forceCheck = true)
            // After 10 s with the id still pending, the loading dialog closes and the playlist
            // opens anyway. So a silent or failed check does not block the user.
            mainHandler.postDelayed({
                if (pendingCheckId == playList.id) {
                    try { loadingDialog?.dismiss() } catch (e: Exception) {}
                    loadingDialog = null
                    pendingCheckId = null
                    openPlaylist(playList)
                }
            }, 10_000)
            return
        }
        openPlaylist(playList)
    }

    /**
     * Every preference is cleared except the six player keys, which are read first and written
     * back.
     */
    private fun openPlaylist(playList: PlayList) {
        // Clear stale player preferences from previous session
        val prefs = playListViewModel.sharedPreferences

        // Save player preferences before clearing
        val savedPin = prefs.getString("PIN", null)
        val savedLivePlayer = prefs.getString("live_player", null)
        val savedVodPlayer = prefs.getString("vod_player", null)
        val savedExternalPlayer = prefs.getString("EXTERNAL_PLAYER", null)
        val savedStreamFormat = prefs.getString("stream_format", null)
        val savedEpgTime = prefs.getString("EPG_TIME", null)

        // apply() updates the in-memory preferences at once and writes them to disk in order, so
        // the restore below lands after the clear.
        prefs.edit().clear().apply()
        prefs.edit().apply {
            savedPin?.let { putString("PIN", it) }
            savedLivePlayer?.let { putString("live_player", it) }
            savedVodPlayer?.let { putString("vod_player", it) }
            savedExternalPlayer?.let { putString("EXTERNAL_PLAYER", it) }
            savedStreamFormat?.let { putString("stream_format", it) }
            savedEpgTime?.let { putString("EPG_TIME", it) }
            apply()
        }

        // Set after the clear; the playLists observer uses playListUrl to focus this card when it
        // builds a new adapter.
        playListViewModel.playListUrl = playList.url
        // Store credentials
        playListViewModel.sharedPreferences.edit()
            .putString("username", playList.userName)
            .putString("password", playList.password)
            .apply()

        // Later reads of currentPlayList see the chosen playlist from here on.
        sessionPlayList.currentPlayList = playList

        // Decided once, since it picks both the token reset and the navigation target.
        val isPortal = isPortalPlaylist(playList)

        if (isPortal) {
            // Clear any stale portal token before starting fresh
            PortalAuthState.token = null
            PortalAuthState.cookies = ""
            PortalAuthState.baseUrl = ""
        }

        // If the nav host is missing, no navigation happens, but the menu index and credits below
        // still reset.
        val navHostFragment = requireActivity().supportFragmentManager.findFragmentById(R.id.nav_host_fragment)
        if (navHostFragment != null) {
            val navController = (navHostFragment as NavHostFragment).navController

            if (isPortal) {
                // Show loading splash
                (this@PlayListFragment.activity as? MainActivity)?.showSplash()
                // Store portal credentials in MainActivity
                (this@PlayListFragment.activity as? MainActivity)?.apply {
                    // The portal credentials are kept on the activity and also passed as
                    // navigation arguments.
                    portalUrl = playList.url
                    portalUser = playList.userName
                    portalPass = playList.password
                    portalNick = playList.nick
                }

                // Navigate to the portal live screen with credentials
                val liveBundle = Bundle().apply {
                    putString("portalUrl", playList.url)
                    putString("portalUser", playList.userName)
                    putString("portalPass", playList.password)
                    putString("portalNick", playList.nick)
                }
                // Portal playlists open the portalLive destination with the credentials as
                // arguments.
                navController.navigate(R.id.portalLive, liveBundle, null)
            } else {
                // Standard playlist
                baseViewModel.connected.postValue(true)
                navController.navigate(R.id.live_fragment, null, null)
            }
        }
        // Reset main menu for new playlist
        (this@PlayListFragment.activity as? MainActivity)?.menuIndex = 0
        // Posted, so observers see credits become 1 on a later main-thread pass.
        baseViewModel.credits.postValue(1)
    }

    /**
     * Sends the subscription request for one card. The answer comes back through fetchPortalInfo,
     * through playerInfoState, or not at all.
     */
    internal fun refreshPlaylistInfo(playList: PlayList, forceCheck: Boolean) {
        val now = System.currentTimeMillis()
        val lastCheck = lastCheckTimes[playList.id] ?: 0L
        // A non-forced call within 60 s of the card's last check does nothing.
        if (!forceCheck && (now - lastCheck < checkCooldownMs)) return

        // Update last check time
        lastCheckTimes[playList.id] = now
        if (isPortalPlaylist(playList)) {
            // A pending check (checkPortalPlaylist) keeps fetchPortalInfo; otherwise the full fetch
            // stores the card and posts playerInfoState.
            if (pendingCheckId == playList.id) fetchPortalInfo(playList)
            else lifecycleScope.launch(Dispatchers.IO) { loadPortalInfo(playList.url.substringBefore("/c"), playList) }
        } else {
            // Check M3U subscription status
            val infoUrl = ApiEndpoint.playerApiUrl(playList)
            (playListViewModel.repository as NetworkService).getPlaylistInfo(infoUrl, PlayerInfoCallback(playListViewModel))
        }
    }

    // A playlist is a portal if its type says so or its URL points at a "/c" portal path
    internal fun isPortalPlaylist(playList: PlayList): Boolean {
        // A null URL is treated as empty.
        val url = playList.url ?: ""
        // Either "portal" as the type in any case, a URL ending in "/c", or a URL containing "/c/"
        // marks a portal.
        return playList.type.equals("portal", ignoreCase = true) ||
                url.endsWith("/c", ignoreCase = true) ||
                url.contains("/c/", ignoreCase = true)
    }

    /**
     * True only when the expiry parses to a time before now. Missing, "Unlimited", "null",
     * unparseable or failing values count as not expired.
     */
    private fun isExpired(playList: PlayList): Boolean {
        val expDate = playList.exp_date
        // If no expiry date info, assume it's valid
        if (expDate.isNullOrEmpty() || expDate.equals("Unlimited", ignoreCase = true) || expDate.equals("null", ignoreCase = true)) return false

        return try {
            val ts = expDate.toLongOrNull()
            val date = if (ts != null) {
                // Same rule as the dialog text: more than 10 digits is read as milliseconds,
                // otherwise as seconds.
                if (expDate.length > 10) java.util.Date(ts) else java.util.Date(ts * 1000)
            } else {
                val fmts = arrayOf("MMMM d, yyyy, hh:mm a", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd", "dd-MM-yyyy", "MM/dd/yyyy", "dd/MM/yyyy")
                fmts.firstNotNullOfOrNull { f ->
                    try { java.text.SimpleDateFormat(f, Locale.US).apply { isLenient = false }.parse(expDate) } catch (e: Exception) { null }
                }
            }
            // Assume valid if date is unreadable — don't block user
            date != null && java.util.Date().after(date)
        } catch (e: Exception) {
            false // Assume valid on error — don't block user
        }
    }

    /**
     * The companion's function holds no fragment state, so it can be called without an instance.
     */
    companion object {

        // Fills the status, expiry, days-left and connection labels of a playlist
        fun bindSubscriptionInfo(
            statusView: TextView,
            expireView: TextView,
            daysView: TextView,
            connView: TextView,
            status: String?,
            expDate: String?,
            activeCons: String?,
            maxConnections: String?
        ) {
            // An empty status shows a yellow "Loading..."; any value other than "Active", in any
            // case, shows red.
            if (status.isNullOrEmpty()) {
                statusView.text = "Status: Loading..."
                statusView.setTextColor(Color.YELLOW)
            } else {
                statusView.text = "Status: $status"
                statusView.setTextColor(if (status.equals("Active", ignoreCase = true)) Color.GREEN else Color.RED)
            }

            // Both "null" and "..." count as no date, like empty input.
            if (!expDate.isNullOrEmpty() && expDate != "null" && expDate != "...") {
                // Digits only are read as seconds, unlike isExpired, which reads more than 10
                // digits as milliseconds.
                if (expDate.all { it.isDigit() }) {
                    // Unix timestamp in seconds
                    try {
                        val millis = expDate.toLong() * 1000
                        expireView.text = "Expire: " + SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date(millis))
                        // toDays truncates, and a negative result shows as 0. For example, 36
                        // hours left shows "Days: 1".
                        val days = TimeUnit.MILLISECONDS.toDays(millis - System.currentTimeMillis())
                        daysView.text = "Days: " + (if (days > 0L) days else 0L)
                    } catch (e: Exception) {
                        expireView.text = "Expire: $expDate"
                    }
                } else {
                    expireView.text = "Expire: $expDate"
                    try {
                        // For a date like "March 5, 2025, 10:00 AM", the first two comma pieces
                        // are rejoined and parsed, dropping the time. Fewer than two pieces gives
                        // "Days: -".
                        val parts = expDate.split(",")
                        val date = if (parts.size >= 2) {
                            SimpleDateFormat("MMMM dd, yyyy", Locale.ENGLISH).parse(parts[0] + ", " + parts[1])
                        } else {
                            null
                        }
                        if (date != null) {
                            val days = TimeUnit.MILLISECONDS.toDays(date.time - System.currentTimeMillis())
                            daysView.text = "Days: " + (if (days > 0L) days else 0L)
                        } else {
                            daysView.text = "Days: -"
                        }
                    } catch (e: Exception) {
                        daysView.text = "Days: -"
                    }
                }
            } else {
                expireView.text = "Expire: ---"
                daysView.text = "Days: ---"
            }

            // "Conn: ..." shows only when both counts are missing; a single missing count shows as
            // "-".
            connView.text = if (activeCons.isNullOrEmpty() && maxConnections.isNullOrEmpty()) {
                "Conn: ..."
            } else {
                "Conn: " + (activeCons ?: "-") + " / " + (maxConnections ?: "-")
            }
        }
    }
}
