package com.tv.qsmart.screen.vpn

import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.startup.InitializationProvider
import com.tv.qsmart.R
import com.tv.qsmart.StubServers
import com.tv.qsmart.activity.ConnectionActivity
import com.tv.qsmart.network.ResponseState
import com.tv.qsmart.screen.main.MainActivity
import com.tv.qsmart.screen.main.StartActivity
import com.tv.qsmart.screen.playlist.texts
import com.tv.qsmart.vpn.VpnAlertActivity
import com.wireguard.android.backend.Tunnel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowVpnService
import tunnel.WireGuardManager
import vpn.VpnState
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class VpnTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val prefs get() = app.getSharedPreferences("FILE_NAME", Context.MODE_PRIVATE)

    @Test
    fun turningOnWithTheSubscriptionRefusedSaysSo() {
        StubServers.start()
        val a = Robolectric.buildActivity(VpnSwitchActivity::class.java).setup().get()
        until("the device answer") { a.viewModel.deviceInfoState.value?.takeIf { it !is ResponseState.Loading } }
        a.ui.btnPower.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertEquals(listOf(a.getString(R.string.vpn_subscription_over_title), a.getString(R.string.vpn_subscription_over_message), a.getString(R.string.okay)), texts(dialog).filter { it.isNotEmpty() })
        assertEquals("false", prefs.getString("VPN_ENABLED", "false"))
    }

    /** What StartActivity's passing branch opens, on a device whose VPN consent is held. */
    @Test
    fun connectBringsTheTunnelUpAndOpensMainThenTheSwitchTurnsItOff() {
        StubServers.start()
        ShadowVpnService.setPrepareResult(null)
        Robolectric.buildActivity(ConnectionActivity::class.java).setup()
        val main = until("MainActivity") { shadowOf(app).nextStartedActivity?.takeIf { it.component?.className == MainActivity::class.java.name } }
        val m = WireGuardManager.getInstance()
        assertTrue(VpnState.isUp())
        assertEquals(Tunnel.State.UP, m.backend!!.getState(m.tunnel!!))
        assertEquals("true", prefs.getString("VPN_ENABLED", null))
        val content = Robolectric.buildActivity(MainActivity::class.java, main).setup().get().findViewById<ViewGroup>(android.R.id.content)
        val badge = content.getChildAt(content.childCount - 1) as TextView   // BaseActivity's status badge
        assertEquals("VPN", badge.text.toString())
        assertEquals(View.VISIBLE, badge.visibility)
        assertEquals(1f, badge.alpha)

        Robolectric.buildActivity(VpnSwitchActivity::class.java).setup().get().ui.btnPower.performClick()
        assertFalse(VpnState.isUp())
        assertEquals(Tunnel.State.DOWN, m.backend!!.getState(m.tunnel!!))
        assertEquals("false", prefs.getString("VPN_ENABLED", null))
    }

    @Test
    fun aDroppedTunnelInTheForegroundBringsTheAlert() {
        // What the OS does at the app's start: it creates the manifest's providers (Robolectric leaves them out).
        Robolectric.setupContentProvider(InitializationProvider::class.java, "${app.packageName}.androidx-startup")
        Robolectric.buildActivity(StartActivity::class.java).setup()   // installs the drop watcher (VPN off: opens Main)
        prefs.edit().putString("VPN_ENABLED", "true").commit()
        VpnState.state.value = true
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(8100)   // drops in the first 8 s (wall clock) after coming to the foreground are ignored
        VpnState.state.value = false
        until("VpnAlertActivity") {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            shadowOf(app).nextStartedActivity?.takeIf { it.component?.className == VpnAlertActivity::class.java.name }
        }
    }

    private fun <T : Any> until(what: String, get: () -> T?): T {
        val end = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            get()?.let { return it }
            Thread.sleep(10)
        }
        throw AssertionError("timed out waiting for $what")
    }
}
