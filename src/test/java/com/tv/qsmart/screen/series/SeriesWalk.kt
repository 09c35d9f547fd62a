package com.tv.qsmart.screen.series

import android.app.Activity
import android.os.Looper
import android.view.KeyEvent
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import cache.CacheRegistry
import com.tv.qsmart.BehindPlaylist
import com.tv.qsmart.R
import com.tv.qsmart.screen.playlist.Picker
import com.tv.qsmart.screen.series.adapter.SeriesStreamAdapter
import com.tv.qsmart.screen.seriesinfo.PortalSeriesInfo
import com.tv.qsmart.screen.seriesinfo.SeriesInfo
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The way a user reaches the series screens: the picker behind the licence gate, the playlist
 * [nick] opened behind its expiry check (what its passing branch runs), then the drawer's Series.
 * Activities the app asks for are started as the OS would.
 */
internal class SeriesWalk(nick: String) {
    val picker = Picker()
    val main get() = picker.activity

    init {
        // A new app process: no series list cached in memory from an earlier test's app.
        CacheRegistry.seriesStreams = null
        BehindPlaylist.open(picker.fragment, picker.cards().listOfUser.single { it.nick == nick })
        until("the playlist's first screen") { main.navController.currentDestination?.takeIf { it.id != R.id.play_list_fragment } }
        main.binding.navView.menu.performIdentifierAction(R.id.series_fragment, 0)
    }

    inline fun <reified F : Fragment> screen(): F = until(F::class.java.simpleName) {
        (main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment)
            .childFragmentManager.primaryNavigationFragment as? F
    }

    /** A key press on the main screen, handed to the visible screen as MainActivity hands it. */
    fun press(code: Int) {
        main.onKeyDown(code, KeyEvent(KeyEvent.ACTION_DOWN, code))
        until("the key's work") { true }
    }

    /** Series' ALL grid: the series at [index] picked with Right and opened with Enter. */
    fun details(index: Int): SeriesInfo {
        val series = screen<Series>()
        until("ALL's series") { (series.binding.lvStream.adapter as SeriesStreamAdapter).streams.takeIf { it.size == 3 } }
        repeat(index + 1) { press(KeyEvent.KEYCODE_DPAD_RIGHT) }
        press(KeyEvent.KEYCODE_ENTER)
        return follow(SeriesInfo::class.java)
    }

    /** Portal Series' grid: the series [name] picked with Right and opened with Enter. */
    fun portalDetails(name: String): PortalSeriesInfo {
        val series = screen<PortalSeries>()
        val index = until("the portal's series") { series.seriesPagingAdapter.snapshot().items.indexOfFirst { it.name == name }.takeIf { it >= 0 } }
        repeat(index + 1) { press(KeyEvent.KEYCODE_DPAD_RIGHT) }
        press(KeyEvent.KEYCODE_ENTER)
        return follow(PortalSeriesInfo::class.java)
    }

    /** Starts the activity of class [cls] once the app has asked for it. */
    fun <A : Activity> follow(cls: Class<A>): A {
        val intent = until("${cls.simpleName} to be asked for") {
            shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.takeIf { it.component?.className == cls.name }
        }
        return Robolectric.buildActivity(cls, intent).setup().get()
    }
}

/** A key press to [activity]'s window, as the device sends it. */
internal fun key(activity: Activity, code: Int) {
    activity.window.decorView.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, code))
    activity.window.decorView.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, code))
}

/** Runs the main looper (10 ms of clock a turn) while the app's threads work, until [get] gives a value. */
internal fun <T : Any> until(what: String, get: () -> T?): T {
    val end = System.currentTimeMillis() + 30_000
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        get()?.let { return it }
        Thread.sleep(5)
    }
    throw AssertionError("timed out waiting for $what")
}
