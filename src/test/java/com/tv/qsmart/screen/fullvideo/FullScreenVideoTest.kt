package com.tv.qsmart.screen.fullvideo

import android.content.Intent
import android.os.Looper
import android.view.KeyEvent
import android.widget.TextView
import app.common.ViewBindings
import app.di2.AppComponent
import com.tv.qsmart.App
import com.tv.qsmart.R
import com.tv.qsmart.StubServers
import com.tv.qsmart.model.LiveStream
import com.tv.qsmart.model.PlayList
import com.tv.qsmart.screen.epg.EpgDataDialog
import com.tv.qsmart.screen.epgplayer.EpgPlayerActivity
import com.tv.qsmart.screen.live.PortalLiveRepository
import com.tv.qsmart.util.ApiEndpoint
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import ui.epg.EpgNowPlayingAdapter
import ui.epg.EpgTimeAdapter
import java.net.URL
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class FullScreenVideoTest {
    @Test
    fun overlayShowsTheProgrammeOnNow() {
        val a = launchFullScreen(xtream())
        val table = JSONObject(URL(ApiEndpoint.liveSimpleDataTableUrl(a.playList!!, HARBOUR)).readText()).getJSONArray("epg_listings")
        val now = (0 until table.length()).map { table.getJSONObject(it) }.single { it.getInt("now_playing") == 1 }
        assertEquals(ApiEndpoint.decodeBase64(now.getString("title")), until("the overlay's programme") { a.binding.epgTitle.text.toString().ifEmpty { null } })
    }

    @Test
    fun rightOpensTheEpgDialogWhereAnArchivedProgrammeStartsTheEpgPlayer() {
        val a = launchFullScreen(xtream())
        key(a, KeyEvent.KEYCODE_DPAD_RIGHT)
        val d = ShadowDialog.getLatestDialog() as EpgDataDialog
        var programmes = until("the day's programmes") { d.alertdialogEpgBinding.rightList.adapter as EpgNowPlayingAdapter? }
        assertTrue(d.alertdialogEpgBinding.leftList.adapter!!.itemCount >= 2)

        programmes.selectedPosition = programmes.items.indexOfFirst { it.now_playing == 1 }
        dialogKey(d, KeyEvent.KEYCODE_ENTER)
        assertEquals(null, shadowOf(a).nextStartedActivity)
        assertEquals("This programme is not available", ShadowToast.getTextOfLatestToast())

        if (programmes.items.none { it.has_archive == 1 }) {   // the day's first programme is on: the day before
            dialogKey(d, KeyEvent.KEYCODE_DPAD_LEFT)
            dialogKey(d, KeyEvent.KEYCODE_DPAD_UP)
            val today = programmes
            programmes = until("the day before") { (d.alertdialogEpgBinding.rightList.adapter as EpgNowPlayingAdapter?)?.takeIf { it !== today } }
            dialogKey(d, KeyEvent.KEYCODE_DPAD_RIGHT)
        }
        programmes.selectedPosition = programmes.items.indexOfFirst { it.has_archive == 1 }
        dialogKey(d, KeyEvent.KEYCODE_ENTER)
        val next = shadowOf(a).nextStartedActivity
        assertEquals(EpgPlayerActivity::class.java.name, next.component!!.className)
        assertEquals(HARBOUR, next.getSerializableExtra(EpgPlayerActivity.EXTRA_STREAM))
        assertEquals(programmes.items[programmes.selectedPosition], next.getSerializableExtra(EpgPlayerActivity.EXTRA_EPG))
    }

    @Test
    fun leftThenDownInTheDialogShowsTheNextDaysProgrammesOnTheSameChannel() {
        val a = launchFullScreen(xtream())
        key(a, KeyEvent.KEYCODE_DPAD_RIGHT)
        val d = ShadowDialog.getLatestDialog() as EpgDataDialog
        val first = until("the day's programmes") { d.alertdialogEpgBinding.rightList.adapter as EpgNowPlayingAdapter? }
        val days = d.alertdialogEpgBinding.leftList.adapter as EpgTimeAdapter
        val day = days.selectedPosition

        dialogKey(d, KeyEvent.KEYCODE_DPAD_LEFT)
        dialogKey(d, KeyEvent.KEYCODE_DPAD_DOWN)
        val next = until("the next day") { (d.alertdialogEpgBinding.rightList.adapter as EpgNowPlayingAdapter?)?.takeIf { it !== first } }
        assertEquals(days.items[day + 1].listOfEpgData, next.items)
        assertEquals(1, a.viewModel.statusIndex.value)
        assertEquals(0, a.viewModel.selectedIndex.value)
    }

    @Test
    fun portalDialogListsTheDaysAndReadableProgrammes() {
        val a = launchFullScreen(portal(), portal = true)
        key(a, KeyEvent.KEYCODE_DPAD_RIGHT)
        val d = ShadowDialog.getLatestDialog() as EpgDataDialog
        val programmes = until("the day's programmes") { d.alertdialogEpgBinding.rightList.adapter as EpgNowPlayingAdapter? }
        assertEquals(7, d.alertdialogEpgBinding.leftList.adapter!!.itemCount)
        assertTrue(programmes.items.any { it.now_playing == 1 })
        val row = programmes.createViewHolder(d.alertdialogEpgBinding.rightList, 0)
        for (i in programmes.items.indices) {
            programmes.bindViewHolder(row, i)
            assertTrue(row.itemView.findViewById<TextView>(R.id.text_title).text.toString() in TITLES)
        }
    }
}

internal val HARBOUR = LiveStream("1", "Harbour News 24", "1001", "", "harbournews.uk", "", "", "ffmpeg http://localhost/ch/1001", "1", 1)
internal val TITLES = JSONObject(java.io.File("stubs/data.json").readText()).getJSONObject("epg_templates").let { t ->
    t.keys().asSequence().flatMap { k -> (0 until t.getJSONArray(k).length()).map { t.getJSONArray(k).getJSONArray(it).getString(0) } }.toSet()
}

/** The stand-ins with the catalogue's playlists given to this device (the portal serves it then). */
internal fun xtream(): PlayList {
    val base = StubServers.start()
    val mac = ApiEndpoint.getBestMacAddress(RuntimeEnvironment.getApplication())
    StubServers.assignPlaylists(base, mac, ApiEndpoint.generateAppKey(mac), listOf(1, 2, 3))
    return PlayList(url = base, userName = "demo", password = "demo123", nick = "Home Panel")
}

internal fun portal(): PlayList = PlayList(url = xtream().url + "/stalker_portal", userName = "", password = "", nick = "Living Room MAG", type = "portal")

/** Opens the full-screen player on the Harbour channel as Live (Xtream) or PortalLive opens it. */
internal fun launchFullScreen(pl: PlayList, portal: Boolean = false): FullScreenVideoActivity {
    val app = RuntimeEnvironment.getApplication() as App
    (app.generatedComponent() as AppComponent).helperProvider.get().currentPlayList = pl
    val intent = Intent(app, FullScreenVideoActivity::class.java).putExtra("streamIndex", 0)
    if (portal) {
        ViewBindings.liveStreams = runBlocking { PortalLiveRepository(app, null).getAllChannels(app, pl, true) }
            .filter { it.stream_id == HARBOUR.stream_id }.toTypedArray()
        intent.putExtra("playList", pl).putExtra("fromPortal", true)
    } else {
        intent.putExtra("streamList", arrayOf(HARBOUR))
    }
    return Robolectric.buildActivity(FullScreenVideoActivity::class.java, intent).setup().get()
}

internal fun key(a: android.app.Activity, code: Int) {
    a.window.decorView.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, code))
    a.window.decorView.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, code))
}

internal fun dialogKey(d: android.app.Dialog, code: Int) {
    d.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, code))
    d.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, code))
}

/** Runs the main looper while the app's threads work, until [get] gives a value (20 s at most). */
internal fun <T : Any> until(what: String, get: () -> T?): T {
    val end = System.currentTimeMillis() + 20_000
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5))
        get()?.let { return it }
        Thread.sleep(10)
    }
    throw AssertionError("timed out waiting for $what")
}
