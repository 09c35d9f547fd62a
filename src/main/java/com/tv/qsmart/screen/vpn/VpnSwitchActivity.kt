/*
 * Shows the VPN power switch, the subscription status and a QR code, and turns the tunnel on or
 * off on request. While the activity is started it follows VpnState.connectedFlow to restyle the
 * power button. It registers the device so that BaseViewModel.deviceInfoState fills the status
 * labels, and toggleVpn reads the same state later. Turning off stops the WireGuard tunnel
 * directly. Turning on checks the subscription first, then either shows an expired dialog or hands
 * a decision to VpnGate, whose callback restarts StartActivity as a fresh task.
 */
package com.tv.qsmart.screen.vpn

import com.tv.qsmart.util.Endpoints
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.ViewGroup
import android.view.Window
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.core.graphics.createBitmap
import androidx.core.graphics.set
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.di.HiltVpnSwitchActivityBase
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.tv.qsmart.R
import com.tv.qsmart.model.DeviceInfo
import com.tv.qsmart.network.ResponseState
import com.tv.qsmart.screen.main.StartActivity
import com.tv.qsmart.util.ApiEndpoint
import com.tv.qsmart.viewmodel.BaseViewModel
import com.tv.qsmart.vpn.VpnDecision
import com.tv.qsmart.vpn.VpnGate
import com.wireguard.android.backend.Tunnel
import dagger.hilt.android.AndroidEntryPoint
import com.tv.qsmart.databinding.VpnSwitchBinding
import eightbitlab.com.blurview.BlurView
import kotlinx.coroutines.launch
import tunnel.WireGuardManager
import app.vpn.VpnManager
import vpn.VpnState
import javax.inject.Inject

@AndroidEntryPoint
class VpnSwitchActivity : HiltVpnSwitchActivityBase() {
    companion object { private const val INITIAL_INDEX = 0 }

    /**
     * Bound in onCreate before any listener or collector is attached, so every handler below can
     * use it.
     */
    lateinit var ui: VpnSwitchBinding
    /**
     * Activity-scoped; its deviceInfoState is observed for the labels and also read synchronously
     * in toggleVpn.
     */
    val viewModel: BaseViewModel by viewModels()
    @Inject lateinit var vpnManager: VpnManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        ui = VpnSwitchBinding.inflate(layoutInflater)
        setContentView(ui.root)

        ui.btnPower.setOnClickListener { toggleVpn() }

        lifecycleScope.launch {
            // Collection is cancelled when the activity drops below STARTED and restarts on
            // return, so the button is restyled from whatever the flow emits then.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                VpnState.connectedFlow.collect { up ->
                    if (up) {
                        ui.btnPower.setBackgroundResource(R.drawable.bg_power_ring_on)
                        ui.powerGlow.setBackgroundResource(R.drawable.bg_power_glow_on)
                        ui.ivShieldStatus.setImageResource(R.drawable.ic_shield_on)
                        val color = ContextCompat.getColor(this@VpnSwitchActivity, R.color.holo_green)
                        ui.btnPower.setColorFilter(color)
                        ui.tvState.text = getString(R.string.vpn_protected_message)
                        ui.tvState.setTextColor(color)
                    } else {
                        ui.btnPower.setBackgroundResource(R.drawable.bg_power_ring_off)
                        ui.powerGlow.setBackgroundResource(R.drawable.bg_power_glow_off)
                        ui.ivShieldStatus.setImageResource(R.drawable.ic_shield_off)
                        val color = ContextCompat.getColor(this@VpnSwitchActivity, R.color.red)
                        ui.btnPower.setColorFilter(color)
                        ui.tvState.text = getString(R.string.vpn_unprotected_message)
                        ui.tvState.setTextColor(color)
                    }
                }
            }
        }

        // Only Success updates the labels; other states leave the previous text. With no
        // subscription, the status reads "expired" when isSubscriptionOver is true and "inactive"
        // otherwise.
        viewModel.deviceInfoState.observe(this) { state ->
            if (state is ResponseState.Success) {
                val payload = state.response
                val sub = payload.vpn?.subscription
                ui.vpnStatus.text = "Status : ${sub?.status ?: if (payload.isSubscriptionOver) "expired" else "inactive"}"
                ui.vpnPlan.text = "Plan : ${sub?.plan ?: "—"}"
                ui.vpnExpiry.text = "Expires : ${sub?.expiresAt ?: "—"}"
            }
        }

        // The app key is derived from the same MAC. The registration result arrives through
        // deviceInfoState, which feeds both the observer above and toggleVpn.
        val mac = ApiEndpoint.getBestMacAddress(application)
        viewModel.registerDevice(DeviceInfo(mac, ApiEndpoint.generateAppKey(mac), "Android"))
        // Encodes the content into a 300x300 module matrix and copies it pixel by pixel into an
        // RGB_565 bitmap. It runs off the main thread, so the view is set through runOnUiThread.
        fun generateQr(content: String) {
            val writer = QRCodeWriter()
            val bitMatrix = writer.encode(content, BarcodeFormat.QR_CODE, 300, 300)
            val bmp = createBitmap(300, 300, Bitmap.Config.RGB_565)
            for (y in 0 until 300) {
                for (x in 0 until 300) {
                    val pixel = if (bitMatrix.get(x, y)) Color.BLACK else Color.WHITE
                    bmp[x, y] = pixel
                }
            }
            runOnUiThread {
                ui.imgQrCode.setImageBitmap(bmp)
            }
        }
        // A plain thread keeps the 90,000 pixel writes off the UI thread; it is not tied to the
        // activity lifecycle.
        Thread { generateQr(Endpoints.local("https://portal.example/vpn")) }.start()
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Only ACTION_DOWN is matched, so one press toggles once rather than also on key up.
        if (event.action == KeyEvent.ACTION_DOWN && (event.keyCode == KeyEvent.KEYCODE_DPAD_CENTER || event.keyCode == KeyEvent.KEYCODE_ENTER)) {
            // Returning true stops further dispatch of that key event.
            if (ui.btnPower.isFocused) { toggleVpn(); return true }
        }
        return super.dispatchKeyEvent(event)
    }

    fun toggleVpn() {
        if (VpnState.isConnected) {
            try {
                val holder = WireGuardManager.getInstance()
                val backend = holder.backend
                val tunnel = holder.tunnel
                // If either holder field is null, no tunnel call is made, but the flag below still
                // marks the VPN disconnected.
                if (backend != null && tunnel != null) {
                    backend.setState(tunnel, Tunnel.State.DOWN, null)
                }
                // Inside the try, so if setState throws, connected stays true;
                // setVpnEnabled("false") runs in both cases.
                VpnState.connected.value = false
            } catch (e: Exception) {
                // Tunnel shutdown errors are logged
                Log.e("VpnSwitchActivity", "Tunnel shutdown failed", e)
            }
            viewModel.setVpnEnabled("false")
            return
        }

        // Null until a Success state has arrived. In that case the subscription check below is
        // true and the expired dialog is shown.
        val s = (viewModel.deviceInfoState.value as? ResponseState.Success)?.response
        val isActuallyExpired = s?.isSubscriptionOver == true ||
                s?.vpn?.subscription?.status?.equals("expired", ignoreCase = true) == true ||
                s?.vpn?.subscription == null

        if (isActuallyExpired) {
            val dialog = Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.dialog_vpn_expired)
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val blurView = dialog.findViewById<BlurView>(R.id.blurView)
            val topDecorView = window.decorView
            val rootView = topDecorView.findViewById<ViewGroup>(android.R.id.content)
            val windowBackground = topDecorView.background
            // Blurs the activity's content behind the transparent dialog, using the window
            // background to clear each frame.
            blurView.setupWith(rootView)
                .setFrameClearDrawable(windowBackground)
                .setBlurRadius(20f)
            dialog.findViewById<android.widget.TextView>(R.id.tvTitle).text = getString(R.string.vpn_subscription_over_title)
            dialog.findViewById<android.widget.TextView>(R.id.tvMessage).text = getString(R.string.vpn_subscription_over_message)
            dialog.findViewById<android.widget.ImageView>(R.id.ivDialogIcon).setImageResource(R.drawable.ic_lock)
            val btnClose = dialog.findViewById<android.widget.Button>(R.id.btnClose)
            btnClose.text = getString(R.string.okay)
            btnClose.setOnClickListener {
                dialog.dismiss()
            }

            dialog.show()
            return
        }

        // After the checks above, s, its vpn and its subscription are non-null here and
        // isSubscriptionOver is false, so this path yields Protected.
        val isVpnAllowed = s?.vpn != null && !s.isSubscriptionOver

        val decision = if (isVpnAllowed) VpnDecision.Protected else VpnDecision.Unprotected()
        // The decision is sent as the string "true" or "false".
        viewModel.setVpnEnabled((decision is VpnDecision.Protected).toString())

        // The lambda runs when VpnGate invokes it. It starts StartActivity in a new task that
        // clears the back stack, without a transition animation, and finishes this screen.
        VpnGate.handleVpnDecision(this, decision) {
            val intent = Intent(this, StartActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            }
            startActivity(intent)
            overridePendingTransition(0, 0)
            finish()
        }
    }
}
