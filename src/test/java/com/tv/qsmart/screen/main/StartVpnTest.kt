package com.tv.qsmart.screen.main

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.os.Looper
import com.tv.qsmart.R
import com.tv.qsmart.StubServers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class StartVpnTest {
    @Test
    fun vpnOnWithRefusedSubscriptionShowsSubscriptionOverThenMain() {
        StubServers.start()
        val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("FILE_NAME", Context.MODE_PRIVATE)
        prefs.edit().putString("VPN_ENABLED", "true").commit()   // the user's VPN switch

        val activity = Robolectric.buildActivity(StartActivity::class.java).setup().get()
        assertTrue(settleUntil { (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog?)?.isShowing == true })
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertEquals(activity.getString(R.string.vpn_subscription_over_title), shadowOf(dialog).title.toString())
        assertEquals("false", prefs.getString("VPN_ENABLED", null))

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
