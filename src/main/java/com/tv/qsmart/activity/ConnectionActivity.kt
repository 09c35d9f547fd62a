/*
 * Runs a connect screen that builds a WireGuard configuration from build-time fields, gets Android
 * VPN consent, brings the tunnel up, checks internet reachability and then opens MainActivity.
 * startFlow runs tunnel creation and the permission request inside flowJob under a 20-second
 * timeout. The remaining stages run in startTunnelAfterPermissionPath, started either directly
 * when consent is already held or from the permission launcher's callback. Every stage goes
 * through step, which advances the progress bar on success and calls showError on failure, which
 * reveals a lazily built Retry/Skip row. createTunnel must set config before bringUpTunnel reads
 * it.
 */
package com.tv.qsmart.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.net.VpnService
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import app.di.HiltConnectionActivityBase
import base.FocusChangeListener
import tunnel.WireGuardManager
import com.tv.qsmart.BuildConfig
import com.tv.qsmart.R
import com.tv.qsmart.screen.main.MainActivity
import com.tv.qsmart.viewmodel.BaseViewModel
import com.wireguard.android.backend.Backend
import com.wireguard.android.backend.GoBackend
import com.wireguard.android.backend.Tunnel
import com.wireguard.config.Config
import dagger.hilt.android.AndroidEntryPoint
import com.tv.qsmart.databinding.ActivityConnectionBinding
import eightbitlab.com.blurview.RenderScriptBlur
import java.io.ByteArrayInputStream
import kotlin.coroutines.resume
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import logging.AppLogger
import okhttp3.OkHttpClient
import okhttp3.Request

@AndroidEntryPoint
@SuppressLint("SetTextI18n")
class ConnectionActivity : HiltConnectionActivityBase() {
    // View Binding
    private lateinit var ui: ActivityConnectionBinding
    internal val viewModel by viewModels<BaseViewModel>()
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Pending slow-connection notice posted on handler, kept so cancelTimeoutCallback can remove
     * it before a new one is posted.
     */
    private var timeoutRunnable: Runnable? = null
    /**
     * Coroutine for the current attempt; replaced by each startFlow and cancelled in onDestroy.
     */
    private var flowJob: Job? = null
    /**
     * Held as a Lazy so the OkHttp client is built only when pingInternet first uses http.
     */
    internal val httpClientLazy = lazy { OkHttpClient() }
    private val http by httpClientLazy
    private var backend: Backend? = null
    internal var config: Config? = null
    internal lateinit var vpnPermissionLauncher: ActivityResultLauncher<Intent>
    // UI references
    private var retryLayout: LinearLayout? = null
    private var retryButton: Button? = null
    private var skipButton: Button? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Inflate using View Binding
        // Note: Your XML must have IDs: bgMap, blurTarget, globalBlur, title, subtitle, progress, progressText
        ui = ActivityConnectionBinding.inflate(layoutInflater)
        setContentView(ui.root)

        // Disable activity transitions
        @Suppress("DEPRECATION")
        overridePendingTransition(0, 0)
        // Blur failures, including a missing blur class, are only logged, and the screen carries
        // on without blur.
        try {
            // Setup Blur
            // 'window.decorView' is the root of the activity
            val rootView = window.decorView

            // Setup the blur configuration
            // ui is inflated above, so ui.globalBlur can be used directly
            ui.globalBlur.setupWith(rootView.findViewById<ViewGroup>(android.R.id.content), RenderScriptBlur(this))
                .setFrameClearDrawable(rootView.background)
                .setBlurRadius(20f)

        } catch (e: NoClassDefFoundError) {
            AppLogger.d("Blur library not found. Please sync Gradle.")
        } catch (e: Exception) {
            AppLogger.d("Blur failed to initialize: ${e.message}")
        }
        // WireGuard init
        if (WireGuardManager.getInstance().backend == null) {
            WireGuardManager.getInstance().backend = GoBackend(applicationContext)
        }
        backend = WireGuardManager.getInstance().backend
        // Registered in onCreate because the Activity Result API needs launchers registered before
        // the activity starts; a denied dialog ends in the Retry/Skip row.
        vpnPermissionLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            if (result.resultCode == RESULT_OK) {
                lifecycleScope.launch { startTunnelAfterPermissionPath() } }
            else { showError("VPN permission denied. Retry or Skip.") }
        }
        startFlow()
    }

    /**
     * Used both after a successful ping and by Skip, so setVpnEnabled("true") is called on either
     * path; the clear-task flags keep Back from returning here.
     */
    private fun openMainActivity() {
        viewModel.setVpnEnabled("true")
        val intent = Intent(this, MainActivity::class.java).addFlags(
            // Open the main screen on a fresh task
            Intent.FLAG_ACTIVITY_CLEAR_TASK or
                    Intent.FLAG_ACTIVITY_NEW_TASK
        )
        startActivity(intent)
        finish()
    }

    override fun onDestroy() { flowJob?.cancel(); super.onDestroy() }

    private fun cancelTimeoutCallback() {
        timeoutRunnable?.let { handler.removeCallbacks(it) }
        timeoutRunnable = null
    }

    /**
     * Builds the Retry/Skip row once; later calls return at once, so startFlow and showError can
     * both call it freely.
     */
    private fun ensureRetryLayout() {
        if (retryLayout != null) return
        val density = resources.displayMetrics.density
        val dp10 = (10 * density).toInt()
        val dp12 = (12 * density).toInt()
        retryLayout = LinearLayout(this).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER
            setPadding(dp10, dp10, dp10, dp10)
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
        retryButton = Button(this).apply {
            text = "Retry"
            styleButton(this)
            setOnClickListener { startFlow() }
        }
        skipButton = Button(this).apply {
            text = "Skip"
            styleButton(this)
            setOnClickListener { openMainActivity() }
        }
        retryLayout?.addView(retryButton)
        retryLayout?.addView(View(this).apply {
            layoutParams = LinearLayout.LayoutParams(dp12, 1)
        })
        retryLayout?.addView(skipButton)

        // Attempt to find parent, fallback to adding to root if it is not found
        try {
            ((ui.root.findViewById<ViewGroup>(R.id.blurTarget)?.getChildAt(0) as? ViewGroup)
                ?.getChildAt(1) as? LinearLayout)?.addView(retryLayout)
                ?: ui.root.addView(retryLayout)
        } catch (e: Exception) {
            // The nested lookup takes blurTarget's first child, then that child's second child; if
            // any link is missing or not the expected type, the row goes into the root view
            // instead.
            ui.root.addView(retryLayout)
        }
        retryLayout?.visibility = View.GONE
    }

    @SuppressLint("ResourceType")
    private fun styleButton(button: Button) {
        button.background = ContextCompat.getDrawable(button.context, R.drawable.vpn_selector)
        button.setTextColor(ContextCompat.getColorStateList(button.context, R.color.btn_text_selector))
        // Both minimum heights are zeroed so the padding alone sets the button height.
        button.minHeight = 0
        button.minimumHeight = 0
        button.setPadding(40, 20, 40, 20)
        button.isAllCaps = false
        button.textSize = 14f
        button.setOnFocusChangeListener(FocusChangeListener(0))
    }

    /**
     * Also the Retry handler, so it resets the title, progress and percentage before starting a
     * new attempt.
     */
    private fun startFlow() {
        ui.title.text = "Connecting to Qsmart VPN"
        ui.subtitle.text = "Preparing…"
        ui.progress.max = 7
        ui.progress.progress = 0
        ui.progressText.text = "0%"
        ensureRetryLayout()
        retryLayout?.visibility = View.VISIBLE
        retryButton?.isEnabled = false
        retryButton?.alpha = 0.5f
        skipButton?.isEnabled = true
        ui.subtitle.text="Connecting..."
        retryLayout?.visibility = View.GONE
        // Cancels any earlier attempt so a Retry never runs two flows at once.
        flowJob?.cancel()
        flowJob = lifecycleScope.launch {

            try {
                coroutineScope {
                    // The 20-second limit covers only tunnel creation and the permission request;
                    // TimeoutCancellationException is a CancellationException, so it is caught
                    // first and shown as an error, while any other cancellation is rethrown.
                    withTimeout(20000L) {
                        runConnectFlow()
                    }
                }
            } catch (e: TimeoutCancellationException) {
                cancelTimeoutCallback()
                showError("Connection Timed Out. Retry?")
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                AppLogger.d("Connection flow error: $e")
                cancelTimeoutCallback()
                showError("Error: ${e.message}")
            }
        }
        cancelTimeoutCallback()
        // After 10 seconds, shows a slow-connection message only if flowJob is still active; the
        // flow itself keeps running.
        timeoutRunnable = Runnable {
            if (flowJob?.isActive == true)
                showError("Taking longer than usual...")
        }
        handler.postDelayed(timeoutRunnable!!, 10000L)
    }

    /**
     * Each stage returns early on failure, after step has already shown the error.
     */
    private suspend fun runConnectFlow() {
        if (!step("Creating tunnel…") { createTunnel() }) return
        if (!step("Requesting permission…") { requestVpnPermission() }) return
    }

    /**
     * Returns false at the first failed stage and opens MainActivity only after the ping succeeds.
     */
    internal suspend fun startTunnelAfterPermissionPath(): Boolean {
        ui.subtitle.text = "Starting tunnel…"
        if (!withContext(Dispatchers.IO) { bringUpTunnel(this@ConnectionActivity) }) { showError("Failed to start tunnel."); return false }
        if (!step("Validating network…") { stepWaitValidation() }) return false
        if (!step("Pinging internet…") { pingInternet() }) return false
        openMainActivity()
        return true
    }

    /**
     * Writes the configuration in the key = value section layout that Config.parse reads; the
     * address gets a /32 suffix so it names a single host.
     */
    private suspend fun createTunnel(): Boolean {
        return try {
            val privateKey = BuildConfig.WIREGUARD_PRIVATE_KEY
            val address = "${BuildConfig.WIREGUARD_ADDRESS}/32"
            val dns = BuildConfig.WIREGUARD_DNS
            val publicKey = BuildConfig.WIREGUARD_PUBLIC_KEY
            val endpoint = "${BuildConfig.WIREGUARD_ENDPOINT}:${BuildConfig.WIREGUARD_ENDPOINT_PORT}"
            val wgConfig = """
                [Interface]
                PrivateKey = $privateKey
                Address = $address
                DNS = $dns
                [Peer]
                PublicKey = $publicKey
                Endpoint = $endpoint
                AllowedIPs = ${BuildConfig.WIREGUARD_ALLOWED_IPS}
            """.trimIndent()

            // Config.parse throws on malformed text, which the catch turns into false.
            config = Config.parse(ByteArrayInputStream(wgConfig.toByteArray()))
            config != null
        } catch (e: Exception) { AppLogger.d("Config parse error: $e"); false }
    }

    /**
     * When the consent dialog is needed, this resumes true as soon as the dialog is launched, so
     * flowJob ends here; the rest of the flow runs later from the launcher callback, outside the
     * 20-second timeout and onDestroy's cancellation.
     */
    private suspend fun requestVpnPermission(): Boolean = suspendCancellableCoroutine { cont ->
        try {
            val prep = VpnService.prepare(this)
            // Consent already held: no launcher callback will come, so the tunnel starts here.
            if (prep == null) { lifecycleScope.launch { startTunnelAfterPermissionPath() }; if (cont.isActive) cont.resume(true); return@suspendCancellableCoroutine }
            vpnPermissionLauncher.launch(prep)
            if (cont.isActive) cont.resume(true)
        } catch (e: Exception) { AppLogger.d("VPN permission error: $e"); if (cont.isActive) cont.resume(false) }
    }

    /**
     * The anonymous Tunnel ignores state changes; if config is still null, config!! throws and the
     * catch returns false.
     */
    internal fun bringUpTunnel(): Boolean = try {
        val tunnel = object : Tunnel {
            override fun getName(): String = "Qsmart VPN"
            override fun onStateChange(newState: Tunnel.State) {}
        }
        backend?.setState(tunnel, Tunnel.State.UP, config!!)
        true
    } catch (e: Exception) { AppLogger.d("Tunnel UP failed: $e"); false }

    /**
     * Waits a fixed second and always reports success.
     */
    internal suspend fun stepWaitValidation(): Boolean {
        delay(1000L)
        return true
    }

    /**
     * Tries up to 15 times, waiting one second after each failed try, and returns true on the
     * first 2xx response. use closes every response.
     */
    private suspend fun pingInternet(): Boolean = withContext(Dispatchers.IO) {
        repeat(15) {
            try {
                val ok = runCatching {
                    http.newCall(Request.Builder().url(BuildConfig.INTERNET_TEST_IP).build()).execute().use { it.isSuccessful }
                }.getOrElse { false }
                if (ok) return@withContext true
            } catch (e: Exception) { AppLogger.d("Ping error: $e") }
            delay(1000)
        }
        false
    }

    /**
     * Runs one stage, moves the bar on success and maps failures to a message.
     */
    private suspend fun step(message: String, block: suspend () -> Boolean): Boolean {
        ui.subtitle.text = message
        // runCatching would otherwise swallow cancellation and timeout, so CancellationException
        // is rethrown while any other failure counts as false.
        val ok = runCatching { block() }.getOrElse { if (it is CancellationException) throw it; false }
        if (ok) {
            // With max 7 and progress 0, the first success gives 1 and 100/7 = 14 by integer
            // division, shown as "14%"; the second gives 28%.
            val nextProgress = (ui.progress.progress + 1).coerceAtMost(ui.progress.max)
            ui.progress.progress = nextProgress
            val progressPercent = ((nextProgress * 100) / ui.progress.max).toInt()
            ui.progressText.text = "$progressPercent%"
        }
        if (!ok) {
            // Chooses the message by exact string match on the stage text passed in.
            val errorMsg = when (message) {
                "Waiting for internet…", "Pinging internet…" -> "No internet. Check settings or Skip."
                "Validating network…" -> "Network isn’t ready yet. Retry or Skip."
                else -> "$message failed."
            }
            showError(errorMsg)
        }
        return ok
    }

    /**
     * Enables and focuses Retry so a remote's D-pad lands on it; Skip stays usable throughout.
     */
    internal fun showError(message: String) {
        ensureRetryLayout()
        retryButton?.isEnabled = true
        retryButton?.alpha = 1.0f
        ui.subtitle.text = message
        retryLayout?.visibility = View.VISIBLE
        retryButton?.requestFocus()
    }
}
