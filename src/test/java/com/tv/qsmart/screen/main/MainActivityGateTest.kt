package com.tv.qsmart.screen.main

import android.os.Looper
import android.widget.ImageView
import android.widget.TextView
import com.tv.qsmart.BehindLicence
import com.tv.qsmart.R
import com.tv.qsmart.StubServers
import com.tv.qsmart.screen.playlist.PlayListFragment
import com.tv.qsmart.util.ApiEndpoint
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Starts MainActivity against the stand-ins, the device holding the catalogue's playlists [ids]. */
internal fun launchMain(ids: List<Int> = listOf(1, 2)): MainActivity {
    val base = StubServers.start()
    val mac = ApiEndpoint.getBestMacAddress(RuntimeEnvironment.getApplication())
    StubServers.assignPlaylists(base, mac, ApiEndpoint.generateAppKey(mac), ids)
    return Robolectric.buildActivity(MainActivity::class.java).setup().get()
}

/** Lets the app's threads and the main looper run until [done], for at most [ms] of real time. */
internal fun settleUntil(ms: Long = 10_000, done: () -> Boolean): Boolean {
    val end = System.currentTimeMillis() + ms
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        if (done()) return true
        Thread.sleep(20)
    }
    return done()
}

@RunWith(RobolectricTestRunner::class)
class MainActivityGateTest {
    private fun gate(activity: MainActivity) =
        assertTrue("activation dialog", settleUntil { activity.alertDialog?.isShowing == true })

    @Test
    fun refusedDeviceShowsActivationDialogWithMacKeyAndCountdown() {
        val activity = launchMain()
        gate(activity)
        val dialog = activity.alertDialog!!
        assertEquals(activity.macAddress.uppercase(), dialog.findViewById<TextView>(R.id.mac).text.toString())
        assertTrue(dialog.findViewById<TextView>(R.id.tvDeviceKey).text.toString().length > 20)   // the key the server holds
        assertTrue(settleUntil { dialog.findViewById<TextView>(R.id.tvSubtitle).text.startsWith("Your device is not activated") })
        assertTrue(dialog.findViewById<TextView>(R.id.timerText).text.matches(Regex("0[45]:\\d\\d")))
        assertTrue("QR", settleUntil { dialog.findViewById<ImageView>(R.id.categoryIcon).drawable != null })
    }

    @Test
    fun countdownClosesTheAppAtZero() {
        val activity = launchMain()
        gate(activity)
        activity.splashDelayMs = 1
        assertTrue(settleUntil(15_000) { activity.isFinishing })
    }

    @Test
    fun behindTheGateThePlaylistDestinationOpens() {
        val activity = launchMain()
        gate(activity)
        assertTrue(BehindLicence.run(activity, null))
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(activity.alertDialog?.isShowing == true)
        assertEquals(R.id.play_list_fragment, activity.navController.currentDestination?.id)
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
            .childFragmentManager.primaryNavigationFragment is PlayListFragment)
        assertEquals("1", activity.sessionPlayList.currentPlayList?.id?.toString())
    }
}
