/*
 * Watches VpnState's connection flow for the whole process and opens VpnAlertActivity when the VPN
 * stays down while the app is in the foreground and the VPN_ENABLED preference is "true". Process
 * lifecycle callbacks track foreground state and cancel pending checks. A drop first waits out an
 * 8-second grace period after start, then re-checks over about 6 seconds before alerting, and
 * dropAlertShown keeps it to one alert until the next reconnect or lifecycle change. install must
 * run first, because the collector reads app and prefs.
 */
package com.tv.qsmart.vpn

import android.app.Application
import android.content.Intent
import android.content.SharedPreferences
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import vpn.VpnState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import logging.AppLogger

object VpnDropWatcher : DefaultLifecycleObserver {

    private lateinit var app: Application
    private lateinit var prefs: SharedPreferences

    @Volatile private var inForeground = false
    @Volatile private var dropAlertShown = false
    @Volatile private var lastStartTime = 0L

    private var activeJob: Job? = null
    /**
     * Main dispatcher, so the collector, the check job and the lifecycle callbacks all run on the
     * main thread. SupervisorJob keeps one failed child from cancelling the others.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    object DropStateCollector : FlowCollector<Boolean> {
        override suspend fun emit(value: Boolean) {
            AppLogger.logWriter.log("DROP")

            // True means connected: any pending check is dropped and the next drop may alert
            // again.
            if (value) {
                activeJob?.cancel()
                dropAlertShown = false
                return
            }

            if (!inForeground) return

            if (prefs.getString("VPN_ENABLED","false") != "true") return

            val now = System.currentTimeMillis()
            // Ignores drops within 8 seconds of the app coming to the foreground. For example, a
            // drop 5,000 ms after onStart is skipped.
            if (now - lastStartTime < 8000) {
                AppLogger.logWriter.log("DROP")
                return
            }

            if (dropAlertShown) return

            // Restarts the check so that only one countdown runs at a time.
            activeJob?.cancel()
            activeJob = scope.launch {

                // Re-check the connection a few times before alerting the user
                var attempts = 0
                val maxAttempts = 3

                // Three rounds of 2 seconds, so about 6 seconds pass before any alert.
                while (attempts < maxAttempts) {
                    delay(2000)

                    if (VpnState.isConnected()) {
                        AppLogger.logWriter.log("DROP")
                        // cancel() only marks the job cancelled; the next delay then ends it.
                        // After the last round, the checks below the loop handle the same cases.
                        cancel()
                    }

                    if (!inForeground) { cancel() }

                    attempts++
                }

                if (!inForeground) return@launch

                // Every condition is checked again, because the preference, the connection or the
                // foreground state may have changed during the wait.
                if (prefs.getString("VPN_ENABLED","false") != "true") return@launch
                if (VpnState.isConnected()) return@launch
                if (dropAlertShown) return@launch

                dropAlertShown = true
                AppLogger.logWriter.log("DROP")

                // The activity is started from the Application context, so NEW_TASK is required.
                app.startActivity(
                    Intent(app, VpnAlertActivity::class.java)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        .putExtra("mode","problem")
                )
            }
        }
    }

    /**
     * Must be called once before any emission, since the collector reads app and prefs, which are
     * lateinit.
     */
    fun install(app: Application, prefs: SharedPreferences) {
        this.app = app
        this.prefs = prefs

        ProcessLifecycleOwner.get().lifecycle.addObserver(this)

        scope.launch {
            VpnState.connectionFlow.collect(DropStateCollector)
        }
    }

    override fun onStart(owner: LifecycleOwner) {
        inForeground = true
        // Starts the 8-second grace window and clears the alert flag, so a drop after returning
        // can alert again.
        lastStartTime = System.currentTimeMillis()
        dropAlertShown = false
        activeJob?.cancel()
    }

    override fun onStop(owner: LifecycleOwner) {
        inForeground = false
        dropAlertShown = false
        activeJob?.cancel()
    }

    override fun onCreate(owner: LifecycleOwner) = Unit
    override fun onResume(owner: LifecycleOwner) = Unit
    override fun onPause(owner: LifecycleOwner) = Unit
    override fun onDestroy(owner: LifecycleOwner) = Unit
}
