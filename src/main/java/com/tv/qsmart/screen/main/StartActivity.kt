/*
 * Decides where launch goes. If the VPN_ENABLED preference isn't "true" it opens MainActivity at
 * once. Otherwise BaseViewModel's deviceInfoState chooses between ConnectionActivity and a
 * subscription-over dialog. A cached Success is used immediately; otherwise onCreate observes the
 * state and registers the device with its MAC address and a derived app key. Every way out clears
 * the task and finishes this screen without animation. Each path that rejects the subscription
 * first sets VPN_ENABLED back to "false" through the view model.
 */
package com.tv.qsmart.screen.main

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import androidx.activity.viewModels
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import com.tv.qsmart.R
import com.tv.qsmart.activity.ConnectionActivity
import com.tv.qsmart.databinding.ActivityStartBinding
import com.tv.qsmart.model.DeviceInfo
import com.tv.qsmart.model.DeviceInfoPayload
import com.tv.qsmart.network.ResponseState
import com.tv.qsmart.util.ApiEndpoint
import com.tv.qsmart.util.DialogHelper
import com.tv.qsmart.viewmodel.BaseViewModel
import com.tv.qsmart.vpn.VpnDropWatcher
import dagger.hilt.android.AndroidEntryPoint
import okhttp3.OkHttpClient as HttpClient
import app.di.HiltStartActivityBase

@AndroidEntryPoint
class StartActivity : HiltStartActivityBase() {
    /**
     * The viewModels() delegate scopes this to the activity, so a Success result survives
     * configuration changes and is picked up by the cached-state check.
     */
    private val viewModel: BaseViewModel by viewModels()
    private val client = HttpClient()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val prefs = getSharedPreferences("FILE_NAME", Context.MODE_PRIVATE)
        VpnDropWatcher.install(application, prefs)

        WindowCompat.setDecorFitsSystemWindows(window, false)

        setContentView(ActivityStartBinding.inflate(layoutInflater).root)
        // Drawing is edge to edge, so the root view is padded by the system bar insets to keep
        // content out from under them.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { view, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            view.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }

        val prefs1 = getSharedPreferences("FILE_NAME", Context.MODE_PRIVATE)
        // The flag is stored as a string, so a missing key or any value other than "true" counts
        // as off.
        val vpnEnabled = prefs1.getString("VPN_ENABLED", "false") == "true"

        if (!vpnEnabled) {
            openMainActivity()
            return
        }

        // as? turns Loading, Error or no value into null, and a Success whose response is null
        // also falls through to observing.
        val currentState = (viewModel.deviceInfoState.value as? ResponseState.Success)

        if (currentState != null) {
            (currentState.response as DeviceInfoPayload?)?.let {
                handleSubscriptionStatus(it)
                // This returns from onCreate, skipping both the observer and device registration.
                return
            }
        }

        viewModel.deviceInfoState.observe(this) { state ->
            when (state) {
                is ResponseState.Success -> {
                    handleSubscriptionStatus(state.response as DeviceInfoPayload)
                }
                is ResponseState.Error -> {
                    // A failed request is handled like an inactive plan: the VPN flag is cleared
                    // and the dialog leads back to MainActivity.
                    viewModel.setVpnEnabled("false")
                    showSubscriptionOverDialog()
                }
                is ResponseState.Loading -> {}
                else -> {}
            }
        }

        val macAddress = ApiEndpoint.getBestMacAddress(application)
        val appKey = ApiEndpoint.generateAppKey(macAddress)

        // Past the early return this still skips registration when a Success with a null payload
        // is held.
        if (viewModel.deviceInfoState.value !is ResponseState.Success) {
            viewModel.registerDevice(DeviceInfo(macAddress, appKey, "Android", "1.1.8"))
        }
    }

    private fun handleSubscriptionStatus(deviceInfoPayload: DeviceInfoPayload) {
        // A null anywhere in the vpn, subscription, status chain gives false, and "ACTIVE" or
        // "Active" count as active.
        val hasVpnPlan = deviceInfoPayload.vpn?.subscription?.status?.equals("active", ignoreCase = true) == true
        val isSubscriptionExpired = deviceInfoPayload.isSubscriptionOver

        // User is valid only if plan is active AND not expired
        val isValid = hasVpnPlan && !isSubscriptionExpired

        if (isValid) {
            // NEW_TASK together with CLEAR_TASK empties the current task, so Back cannot return to
            // this screen.
            val intent = Intent(this, ConnectionActivity::class.java).addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            )
            startActivity(intent)
            overridePendingTransition(0, 0)
            finish()
        } else {
            viewModel.setVpnEnabled("false")
            showSubscriptionOverDialog()
        }
    }

    private fun openMainActivity() {
        val mainIntent = Intent(this, MainActivity::class.java).addFlags(
            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        )
        startActivity(mainIntent)
        overridePendingTransition(0, 0)
        finish()
    }

    private fun showSubscriptionOverDialog() {
        // Both buttons lead to openMainActivity, so dismissing the dialog either way leaves this
        // screen.
        DialogHelper.showConfirmDialog(
            context = this,
            title = getString(R.string.vpn_subscription_over_title),
            message = getString(R.string.vpn_subscription_over_message),
            iconResId = R.drawable.error,
            positiveText = getString(R.string.okay),
            negativeText = "",
            showNegative = true,
            onPositive = {
                openMainActivity()
            },
            onNegative = {
                openMainActivity()
            }
        )
    }

    /**
     * Passes every key event to the default handling unchanged.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        return super.dispatchKeyEvent(event)
    }
}
