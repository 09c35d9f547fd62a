package com.tv.qsmart.screen.main

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.FileProvider
import androidx.core.view.GravityCompat
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.data.cache.AnnouncementAdapter
import app.data.cache.AnnouncementDismissListener
import app.data.cache.DialogClickListener
import app.data.cache.DismissKeyListener
import app.data.cache.NetworkStateCallback
import app.data.cache.SetupRunnable
import app.data.cache.WifiSettingsClickListener
import app.di.HiltMainActivityBase
import app.session.SessionPlayList
import com.tv.qsmart.R
import com.tv.qsmart.databinding.ActivityMainBinding
import com.tv.qsmart.databinding.SubscriptionDialogBinding
import com.tv.qsmart.model.Announcement
import com.tv.qsmart.model.PlayList
import com.tv.qsmart.network.ResponseState
import com.tv.qsmart.screen.guide.GuideTv
import com.tv.qsmart.screen.live.Live
import com.tv.qsmart.screen.live.PortalLive
import com.tv.qsmart.screen.movie.Movie
import com.tv.qsmart.screen.movie.PortalMovie
import com.tv.qsmart.screen.playlist.PlayListFragment
import com.tv.qsmart.screen.search.Search
import com.tv.qsmart.screen.series.PortalSeries
import com.tv.qsmart.screen.series.Series
import com.tv.qsmart.screen.setting.SettingFragment
import com.tv.qsmart.util.ApiEndpoint
import com.tv.qsmart.util.DialogHelper
import com.tv.qsmart.viewmodel.BaseViewModel
import dagger.hilt.android.AndroidEntryPoint
import java.io.File
import java.io.FileInputStream
import javax.inject.Inject
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The hub after start: drawer menu and navigation host, device registration with the
 * subscription dialog, announcements, connectivity and the self-update. The steps live in the
 * helpers of this package and app.data.cache; this class holds their shared state.
 */
@AndroidEntryPoint
class MainActivity : HiltMainActivityBase() {

    @Inject
    lateinit var sessionPlayList: SessionPlayList

    val baseViewModel: BaseViewModel by viewModels()

    lateinit var binding: ActivityMainBinding

    val handler = Handler(Looper.getMainLooper())

    /** The subscription dialog while it is up. */
    var alertDialog: AlertDialog? = null

    /** Seconds left on the subscription dialog's countdown. */
    var splashDelayMs = 0

    var internetProbeRunnable: Runnable? = null

    private var navControllerRef: NavController? = null

    var navController: NavController
        get() = navControllerRef
            ?: (supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment)
                .navController.also { navControllerRef = it }
        set(value) {
            navControllerRef = value
        }

    var portalUrl: String? = null
    var portalUser: String? = null
    var portalPass: String? = null
    var portalNick: String? = null

    var macAddress: String = ""

    /** The drawer item that is checked and focused when the drawer opens. */
    var menuIndex = 0

    /** The drawer item of the current destination (or its portal screen), else the last index a screen set. */
    val selectedMenuIndex: Int
        get() {
            val menu = binding.navView.menu
            val current = navControllerRef?.currentDestination?.id
            for (i in 0 until menu.size()) {
                val itemId = menu.getItem(i).itemId
                // A portal screen counts as the item it stands for.
                if (itemId == current || SetupRunnable.portalIds[itemId] == current) return i
            }
            return menuIndex
        }

    var initialMenuIndex = 1

    var isAnnouncementShowing = false

    private var noInternetDialog: AlertDialog? = null

    private var networkCallback: NetworkStateCallback? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Navigation and drawer first, then the update check and status refresh.
        handler.post(SetupRunnable(1, this))
        handler.post(SetupRunnable(0, this))

        baseViewModel.deviceConfigState.observe(this) { state ->
            if (state is ResponseState.Success) {
                sessionPlayList.messages = state.response
            }
        }

        baseViewModel.deviceInfoState.observe(this) { state ->
            when (state) {
                is ResponseState.Success -> {
                    sessionPlayList.playLists = state.response.playList
                    getMacAddressAsync(DeviceInfoMacCallback(this, state, Ref.BooleanRef()))
                }
                is ResponseState.Error -> getMacAddressAsync(RegistrationMacFailureHandler(this))
                else -> {}
            }
        }

        baseViewModel.announcementsState.observe(this) { state ->
            if (state is ResponseState.Success && state.response.isNotEmpty()) {
                showAnnouncements(state.response)
            }
        }

        val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        networkCallback = NetworkStateCallback(this).also {
            connectivityManager.registerDefaultNetworkCallback(it)
        }

        lifecycleScope.launch { runInternetProbe(this) }

        getMacAddressAsync(RegisterDeviceHandler(this))
    }

    override fun onDestroy() {
        networkCallback?.let {
            (getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).unregisterNetworkCallback(it)
        }
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    fun showSplash() {
        binding.splash.visibility = View.VISIBLE
    }

    fun hideSplash() {
        binding.splash.visibility = View.GONE
    }

    /** Reads the MAC off the main thread and hands it to callback on the main thread. */
    fun getMacAddressAsync(callback: (String) -> Unit) {
        lifecycleScope.launch(Dispatchers.IO) {
            val mac = ApiEndpoint.getBestMacAddress(applicationContext)
            withContext(Dispatchers.Main) {
                setMacAddress(this@MainActivity, mac, callback)
            }
        }
    }

    /** Builds the QR of the edit-playlists link and shows it in the subscription dialog. */
    suspend fun showEditPlaylistsQr(url: String, binding: SubscriptionDialogBinding) {
        val qrCode = ApiEndpoint.createQrCode(url) ?: return
        withContext(Dispatchers.Main) {
            if (alertDialog?.isShowing == true) {
                binding.lvCategory.visibility = View.GONE
                binding.categoryIcon.setImageBitmap(qrCode)
            }
        }
    }

    fun installUpdate(apkFile: File) {
        val uri = FileProvider.getUriForFile(this, "$packageName.provider", apkFile)
        val intent = Intent(Intent.ACTION_VIEW)
            .setDataAndType(uri, "application/vnd.android.package-archive")
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
    }

    fun showPermissionDialog(
        title: String,
        message: String,
        iconRes: Int,
        onSettings: () -> Unit,
        onCancel: () -> Unit,
    ) {
        DialogHelper.showConfirmDialog(
            context = this,
            title = title,
            message = message,
            iconResId = iconRes,
            positiveText = "Settings",
            negativeText = "Cancel",
            onPositive = onSettings,
            onNegative = onCancel,
        )
    }

    /** No network: the no-internet dialog, once. */
    fun showSetupScreen() {
        if (noInternetDialog?.isShowing != true) {
            showNoInternetDialog(this)
        }
    }

    /** Network is back: the no-internet dialog goes. */
    fun goOnline() {
        noInternetDialog?.dismiss()
        noInternetDialog = null
    }

    /** Opens or closes the drawer menu. */
    fun toggleMenuBar(show: Boolean) {
        if (show) {
            binding.drawerLayout.openDrawer(GravityCompat.START)
        } else {
            binding.drawerLayout.closeDrawer(GravityCompat.START)
        }
    }

    private fun showAnnouncements(announcements: List<Announcement>) {
        if (isAnnouncementShowing) return
        isAnnouncementShowing = true
        // Inflated into a frame so the layout keeps its own width (the dialog stretches its view).
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_announcements, FrameLayout(this))
        val list = view.findViewById<RecyclerView>(R.id.rvAnnouncements)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = AnnouncementAdapter(announcements)
        val okButton = view.findViewById<AppCompatButton>(R.id.btnOk)
        okButton.isEnabled = false
        okButton.alpha = 0.5f
        val dismissable = Ref.BooleanRef()
        val dialog = AlertDialog.Builder(this, R.style.AnnouncementDialogTheme)
            .setView(view)
            .setCancelable(false)
            .create()
        val timerJob = Ref.ObjectRef<Job?>()
        okButton.setOnClickListener(DialogClickListener(dismissable, 0, dialog))
        dialog.setOnKeyListener(DismissKeyListener(dismissable))
        dialog.setOnDismissListener(AnnouncementDismissListener(timerJob, this))
        dialog.show()
        timerJob.element = lifecycleScope.launch { runOkCountdown(okButton, dismissable) }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            toggleMenuBar(true)
            return true
        }
        // The open drawer keeps its keys from the screen behind: Back closes it, the others move
        // through its items.
        if (binding.drawerLayout.isDrawerOpen(GravityCompat.START)) {
            if (keyCode != KeyEvent.KEYCODE_BACK) return super.onKeyDown(keyCode, event)
            toggleMenuBar(false)
            return true
        }
        when (val fragment = visibleFragment()) {
            is Live -> if (fragment.onKeyDown(keyCode, event)) return true
            is PortalLive -> if (fragment.handleKeyDown(keyCode, event)) return true
            is Movie -> if (fragment.handleKeyDown(keyCode, event)) return true
            is PortalMovie -> if (fragment.handleKeyDown(keyCode, event)) return true
            is Series -> if (fragment.onKeyDown(keyCode, event)) return true
            is PortalSeries -> if (fragment.onKeyDown(keyCode, event)) return true
            is PlayListFragment -> if (fragment.onKeyDown(keyCode, event)) return true
            is Search -> if (event != null && fragment.onKeyDown(keyCode, event)) return true
            is SettingFragment -> if (event != null && fragment.onKeyDown(keyCode, event)) return true
            is GuideTv -> if (fragment.onKeyDown(keyCode, event)) return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        when (val fragment = visibleFragment()) {
            is Live -> if (fragment.onKeyUp(keyCode, event)) return true
            is PortalLive -> if (fragment.handleKeyUp(keyCode, event)) return true
        }
        return super.onKeyUp(keyCode, event)
    }

    private fun visibleFragment() =
        (supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as? NavHostFragment)
            ?.childFragmentManager?.primaryNavigationFragment

    companion object {
        private const val TAG = "MainActivity"

        /** Portal playlists: type portal/mac/stalker, or a URL with a "/c/" portal path. */
        @JvmStatic
        fun isPortalPlayList(playList: PlayList?): Boolean {
            if (playList == null) return false
            val type = (playList.type ?: "").lowercase()
            return type == "portal" || type == "mac" || type == "stalker" ||
                playList.url.contains("/c/") || playList.url.endsWith("/c")
        }

        @JvmStatic
        fun showNoInternetDialog(activity: MainActivity) {
            if (activity.isFinishing || activity.noInternetDialog?.isShowing == true) return
            val dialog = AlertDialog.Builder(activity)
                .setTitle("No Internet Connection")
                .setMessage("Please check your network connection.")
                .setPositiveButton("Network Settings", null)
                .setCancelable(false)
                .create()
            activity.noInternetDialog = dialog
            dialog.show()
            // Set after show(), so the button opens the settings without closing the dialog.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                .setOnClickListener(WifiSettingsClickListener(activity))
        }

        @JvmStatic
        fun showConnectionFailedDialog(activity: MainActivity, mac: String) {
            if (activity.isFinishing) return
            AlertDialog.Builder(activity)
                .setTitle("Connection Failed")
                .setMessage("Could not reach the server.\nYour Tv mac Address: ${mac.uppercase()}")
                .setCancelable(false)
                .setPositiveButton("Retry") { _, _ -> RegisterDeviceHandler(activity).invoke(mac) }
                .show()
        }

        /** The start task posted after setup: update check and status refresh. */
        @JvmStatic
        fun runPostedTask(activity: MainActivity) {
            activity.handler.post(MainActivityRunnable(1, activity))
        }

        /** A valid APK is a ZIP file: it starts with "PK\u0003\u0004". */
        fun isApkFile(file: File): Boolean {
            if (!file.exists() || file.length() < 4) return false
            val head = ByteArray(4)
            FileInputStream(file).use { if (it.read(head) != 4) return false }
            return head[0] == 0x50.toByte() && head[1] == 0x4B.toByte() &&
                head[2] == 0x03.toByte() && head[3] == 0x04.toByte()
        }

        /** Logs the first bytes of a file that failed the APK check. */
        fun logApkHead(file: File) {
            try {
                val head = ByteArray(16)
                val read = FileInputStream(file).use { it.read(head) }
                if (read > 0) {
                    Log.w(TAG, "APK head: " + head.take(read).joinToString(" ", transform = HexFormatter))
                }
            } catch (e: Exception) {
                Log.w(TAG, "APK head unreadable: ${e.message}")
            }
        }
    }
}
