package com.tv.qsmart.screen.live

import android.app.Activity
import android.os.Looper
import android.os.SystemClock
import android.view.InputDevice
import android.view.KeyCharacterMap
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.EditText
import android.app.AlertDialog
import androidx.navigation.fragment.NavHostFragment
import app.channels.FilterableCategoryAdapter
import app.channels.LiveStreamAdapter
import com.tv.qsmart.BehindLive
import com.tv.qsmart.BehindPlaylist
import com.tv.qsmart.HostSurfaceView
import com.tv.qsmart.R
import com.tv.qsmart.screen.fullvideo.FullScreenVideoActivity
import com.tv.qsmart.screen.playlist.Picker
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWindowManagerGlobal
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television", shadows = [HostSurfaceView::class])
class LiveTest {
    @Test
    fun okPlaysTheSecondChannelLongOkKeepsItAndOkAgainOpensItFullScreen() {
        val (p, live) = openLive()
        p.until("News' first channel playing") { live.binding.tvChannelNameOverlay.text.toString().takeIf { it == "Harbour News 24" } }
        remote(p.activity, KeyEvent.KEYCODE_DPAD_DOWN)
        remote(p.activity, KeyEvent.KEYCODE_DPAD_CENTER)
        assertEquals("Metro Business", live.binding.tvChannelNameOverlay.text.toString())
        remote(p.activity, KeyEvent.KEYCODE_DPAD_CENTER, long = true)
        assertEquals("❤️ Added to favorites", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("Metro Business"), live.getLiveViewModel().getFavoriteStreams(live.requireContext()).map { it.name })
        remote(p.activity, KeyEvent.KEYCODE_DPAD_CENTER)
        val started = shadowOf(p.activity).nextStartedActivity
        assertEquals(FullScreenVideoActivity::class.java.name, started.component?.className)
        assertEquals(1, started.getIntExtra("streamIndex", -1))
    }

    @Test
    fun okOnTheAdultCategoryAsksThePinAndOnlyTheRightOneOpensIt() {
        val (p, live) = openLive()
        p.until("the stream list") { live.baseViewModel.credits.value?.takeIf { it == 2 } }
        remote(p.activity, KeyEvent.KEYCODE_BACK)
        repeat(4) { remote(p.activity, KeyEvent.KEYCODE_DPAD_DOWN) }
        assertEquals("Adult XXX", (live.binding.lvCategory.adapter as FilterableCategoryAdapter).getSelectedCategory().category_name)
        remote(p.activity, KeyEvent.KEYCODE_DPAD_CENTER)
        pin("Adult Category", "1111")
        assertEquals("Incorrect PIN", ShadowToast.getTextOfLatestToast())
        remote(p.activity, KeyEvent.KEYCODE_DPAD_CENTER)
        pin("Adult Category", "0000")
        val streams = (live.binding.lvStream.adapter as LiveStreamAdapter).getStreamArray().map { it.name }
        assertEquals(listOf("Velvet XXX", "Lounge After Dark"), streams)
    }
}

/** Live on "Home Panel", behind the picker's expiry check and then Live's own. */
private fun openLive(): Pair<Picker, Live> {
    tv()
    val p = Picker()
    p.until("the focused card's panel status") { p.fragment.pendingPlayList?.takeIf { it.exp_date != null } }
    remote(p.activity, KeyEvent.KEYCODE_DPAD_CENTER)
    p.until("the picker's expired dialog") { p.dialogWith("Playlist Expired") }
    BehindPlaylist.run(p.activity, null)
    val live = p.until("Live's expired dialog") { current<Live>(p)?.takeIf { it.dialog?.isShowing == true } }
    BehindLive.run(p.activity, null)
    p.until("the categories") { (live.binding.lvCategory.adapter?.itemCount ?: 0).takeIf { it > 1 } }
    return p to live
}

internal inline fun <reified T> current(p: Picker): T? =
    (p.activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment)
        .childFragmentManager.primaryNavigationFragment as? T

/** A TV has no touch screen: its windows start out of touch mode. */
internal fun tv() {
    ShadowWindowManagerGlobal::class.java.getDeclaredMethod("setInTouchMode", Boolean::class.java)
        .apply { isAccessible = true }.invoke(null, false)
}

/** Types [pin] into the PIN dialog titled [title] and presses its button. */
internal fun pin(title: String, pin: String) {
    val dialog = ShadowAlertDialog.getLatestAlertDialog()
    assertEquals(title, shadowOf(dialog).title)
    (shadowOf(dialog).view as EditText).setText(pin)
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    settle(300)
}

/**
 * A remote's key: to the activity window's ViewRootImpl (the focused view sees it first, as on a
 * device), then the debounce tasks' time. Held ([long]): the repeat with FLAG_LONG_PRESS between.
 */
internal fun remote(activity: Activity, code: Int, long: Boolean = false) {
    val root = activity.window.decorView.viewRootImpl
    if (!activity.window.decorView.hasWindowFocus()) root.windowFocusChanged(true)
    val down = SystemClock.uptimeMillis()
    fun send(action: Int, repeat: Int, flags: Int) {
        root.dispatchInputEvent(KeyEvent(down, SystemClock.uptimeMillis(), action, code, repeat, 0,
            KeyCharacterMap.VIRTUAL_KEYBOARD, 0, flags or KeyEvent.FLAG_FROM_SYSTEM, InputDevice.SOURCE_DPAD))
        shadowOf(Looper.getMainLooper()).idle()
    }
    send(KeyEvent.ACTION_DOWN, 0, 0)
    if (long) {
        settle(ViewConfiguration.getLongPressTimeout().toLong())
        send(KeyEvent.ACTION_DOWN, 1, KeyEvent.FLAG_LONG_PRESS)
    }
    send(KeyEvent.ACTION_UP, 0, 0)
    settle(800)
}

internal fun settle(ms: Long) {
    repeat((ms / 50).toInt()) {
        Thread.sleep(5)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
    }
}
