/*
 * Shows a VPN status icon on every screen that extends this activity, matching its visibility to
 * the stored VPN flag and its opacity to the tunnel state, and checks connectivity every two
 * seconds while the tunnel is up. onResume starts three coroutines: one updates the icon, one logs
 * state changes, and one runs the probe loop. onPause cancels the last two. After a failed probe,
 * a dialog appears, and either of its buttons calls disableVpn, which clears the flag, brings the
 * tunnel down, resets the shared companion state and restarts the task from StartActivity.
 */
package com.tv.qsmart.activity

import com.tv.qsmart.util.Endpoints
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import tunnel.WireGuardManager
import com.tv.qsmart.R
import com.tv.qsmart.screen.main.StartActivity
import com.tv.qsmart.util.DialogHelper
import com.wireguard.android.backend.Tunnel
import compat.CompatActivity
import vpn.VpnState
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.AppLogger

abstract class BaseActivity : CompatActivity() {

    companion object {
        /**
         * Shared by every instance of every subclass, so once one screen has shown the problem
         * dialog, no other screen shows it again until disableVpn resets the flag.
         */
        @Volatile
        private var vpnProblemShown = false
        /**
         * Updated only in lifecycleScope code after withContext has returned, so it is changed on
         * the main thread.
         */
        private var failedProbeCount = 0

        /** Disables the VPN, stops probing and restarts the app from StartActivity. */
        private fun disableVpn(activity: BaseActivity) {
            // 1) set VPN flag OFF
            activity.prefs.edit().putString("VPN_ENABLED", "false").apply()

            // 2) turn down WireGuard tunnel via singleton manager
            val mgr = WireGuardManager.getInstance()
            try {
                // The backend may be null, and any exception from setState is swallowed, so the
                // restart below still happens.
                mgr.backend?.setState(mgr.tunnel, Tunnel.State.DOWN, null)
            } catch (_: Exception) { /* ignore */ }

            // 3) reset local probe state and stop the jobs
            vpnProblemShown = false
            failedProbeCount = 0
            activity.vpnStateJob?.cancel()
            activity.probeJob?.cancel()
            AppLogger.log("VPN")

            // 4) restart app from StartActivity (non-blocking)
            val intent = Intent(activity, StartActivity::class.java).apply {
                // NEW_TASK together with CLEAR_TASK removes every activity in the current task,
                // leaving StartActivity as the only one.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            }
            activity.startActivity(intent)
            // Passing 0 for both animations removes the transition when switching to the restarted
            // screen.
            activity.overridePendingTransition(0, 0)
            activity.finish()
        }
    }

    /**
     * The flag is kept as the string "true" or "false" rather than as a boolean.
     */
    private val prefs: SharedPreferences by lazy {
        getSharedPreferences("FILE_NAME", Context.MODE_PRIVATE)
    }

    // jobs so we can cancel on pause
    private var vpnStateJob: Job? = null
    private var probeJob: Job? = null
    private var vpnUiJob: Job? = null

    private var vpnStatusView: View? = null

    /**
     * Any stored value other than exactly "true", or no value at all, counts as disabled.
     */
    fun isVpnEnabled(): Boolean =
        prefs.getString("VPN_ENABLED", "false") == "true"

    init {
        MutableLiveData(false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Force LTR for this window
        window.decorView.layoutDirection = View.LAYOUT_DIRECTION_LTR
    }

    /**
     * vpnUiJob is not cancelled here because repeatOnLifecycle already suspends its collector
     * whenever the activity drops below STARTED.
     */
    override fun onPause() {
        // stop while app goes to background
        vpnStateJob?.cancel()
        probeJob?.cancel()
        super.onPause()
    }


    override fun onResume() {
        super.onResume()


        // one-time mount
        if (vpnStatusView == null) {
            // The icon is inflated only once per activity instance and added over the content
            // view; its first state is set right away so it is correct before the flow emits.
            findViewById<ViewGroup>(android.R.id.content)?.let { root ->
                val v = layoutInflater.inflate(R.layout.view_vpn_status, root, false)
                root.addView(v)
                vpnStatusView = v

                val enabled = isVpnEnabled()
                val isUp = VpnState.isUp()
                vpnStatusView?.visibility = if (enabled) View.VISIBLE else View.GONE
                vpnStatusView?.alpha = if (isUp) 1f else 0.4f
            }
        }

        // Each resume cancels the earlier job before launching a new one, so collectors do not
        // pile up.
        vpnUiJob?.cancel()
        vpnUiJob = lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                VpnState.state.collect { isUpParam ->
                    val alreadyShown = vpnProblemShown
                    val enabled      = isVpnEnabled()

                    // the icon is shown only while VPN is enabled
                    vpnStatusView?.let { v ->
                        v.visibility = if (enabled) View.VISIBLE else View.GONE
                        // alpha reflects the tunnel state when visible
                        if (enabled) v.alpha = if (isUpParam) 1f else 0.4f
                    }
                }
            }
        }

        // Debug log every time VPN state changes
        vpnStateJob?.cancel()
        vpnStateJob = lifecycleScope.launch {
            VpnState.state.collectLatest {

                val alreadyShown = vpnProblemShown
                val enabled = isVpnEnabled()
                AppLogger.log("VPN")
            }
        }

        // Probe connectivity while VPN=ON; a probe runs only when the tunnel is UP
        probeJob?.cancel()
        // The loop ends when the flag is off, after the dialog is shown, or when onPause cancels
        // the job; it starts again only at the next onResume.
        probeJob = lifecycleScope.launch {
            while (isActive) {
                val alreadyShown = vpnProblemShown

                val vpnOn = isVpnEnabled()
                if (!vpnOn) { failedProbeCount = 0; break }

                val mgr = WireGuardManager.getInstance()
                // A missing backend or a throwing getState leaves state null, which is handled
                // like a down tunnel: the count resets and polling continues.
                val state = try { mgr.backend?.getState(mgr.tunnel) } catch (_: Exception) { null }
                if (state != Tunnel.State.UP) {
                    failedProbeCount = 0
                } else {
                    // The network call runs on the IO dispatcher and its result returns to the
                    // main thread, where the count and the dialog are handled.
                    val ok = withContext(Dispatchers.IO) { probeOnce() }
                    if (ok) {
                        failedProbeCount = 0
                        AppLogger.log("VPN")
                    } else {
                        failedProbeCount++
                        AppLogger.log("VPN")
                        // With a threshold of 1, the first failed probe shows the dialog, and the
                        // shared flag limits this to one dialog.
                        if (failedProbeCount >= 1 && !vpnProblemShown) {
                            vpnProblemShown = true
                            val t = getString(R.string.vpn_problem_title)
                            val m = getString(R.string.vpn_problem_message)
                            val okTxt = getString(R.string.okay)
                            val cancel = ""
                            DialogHelper.showConfirmDialog(
                                this@BaseActivity,
                                title = t,
                                message = m,
                                iconResId = R.drawable.error,
                                okText = okTxt,
                                cancelText = cancel,
                                isCenter = true,
                                onOkClick = { disableVpn(this@BaseActivity) },
                                onCancelClick = { disableVpn(this@BaseActivity) }
                            )
                            // Probing stops here, and vpnProblemShown stays true until a dialog
                            // button runs disableVpn.
                            break
                        }
                    }
                }

                // wait 2 seconds before checking again
                delay(2000)
            }
        }
    }

    private suspend fun probeOnce(): Boolean {
        val url = URL(Endpoints.local("https://connectivitycheck.gstatic.com/generate_204"))
        return try {
            val conn = (url.openConnection() as HttpURLConnection).apply {
                // Each timeout is 2 seconds, so a hanging probe takes about 4 seconds before the
                // 2-second delay begins.
                connectTimeout = 2000
                readTimeout = 2000
                // Redirects are not followed, so a 3xx reply is returned as-is and falls inside
                // the 200..399 success range.
                instanceFollowRedirects = false
                requestMethod = "GET"
            }
            // opening the stream performs the request
            conn.inputStream.use { }
            val code = conn.responseCode
            val ok = code in 200..399
            if (!ok) AppLogger.log("VPN")
            ok
        } catch (e: Exception) {
            // Timeouts, connection failures and error replies all end up here and count as a
            // failed probe.
            AppLogger.log("VPN")
            false
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
