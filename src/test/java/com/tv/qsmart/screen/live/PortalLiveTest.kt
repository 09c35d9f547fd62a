package com.tv.qsmart.screen.live

import android.view.KeyEvent
import android.view.View
import app.channels.CategoryAdapter
import app.channels.LiveStreamAdapter2
import com.tv.qsmart.BehindPlaylist
import com.tv.qsmart.HostSurfaceView
import com.tv.qsmart.R
import com.tv.qsmart.screen.fullvideo.FullScreenVideoActivity
import com.tv.qsmart.screen.fullvideo.TITLES
import com.tv.qsmart.screen.playlist.Picker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television", shadows = [HostSurfaceView::class])
class PortalLiveTest {
    @Test
    fun aWrongPinSaysSoAndTheRightOneOpensTheAdultCategory() {
        tv()
        val p = Picker()
        BehindPlaylist.open(p.fragment, p.cards().listOfUser.single { it.type == "portal" })
        val live = p.until("Portal Live") { current<PortalLive>(p) }
        p.until("the subscription notice") { p.dialogWith("YOUR SUBSCRIPTION HAS EXPIRED!") }.findViewById<android.view.View>(R.id.btnClose).performClick()
        p.until("the stream list after autoplay") { live.baseViewModel.credits.value?.takeIf { it == 2 } }
        remote(p.activity, KeyEvent.KEYCODE_BACK)
        repeat(4) { remote(p.activity, KeyEvent.KEYCODE_DPAD_DOWN) }
        assertEquals("Adult XXX", (live.binding.lvCategory.adapter as CategoryAdapter).getSelectedCategory().category_name)
        remote(p.activity, KeyEvent.KEYCODE_DPAD_CENTER)
        pin("Category Locked", "1111")
        assertEquals("Incorrect PIN", ShadowToast.getTextOfLatestToast())
        remote(p.activity, KeyEvent.KEYCODE_DPAD_CENTER)
        pin("Category Locked", "0000")
        p.until("its channels") { (live.binding.lvStream.adapter as LiveStreamAdapter2).streams.map { it.name }.takeIf { it == listOf("Velvet XXX", "Lounge After Dark") } }
        assertEquals(View.GONE, live.binding.lockedCategoryLayout.visibility)
    }

    @Test
    fun favoritesHeadTheGenresTheChannelShowsItsProgrammeAndOkPlaysTheSecondOne() {
        tv()
        val p = Picker()
        BehindPlaylist.open(p.fragment, p.cards().listOfUser.single { it.type == "portal" })
        val live = p.until("Portal Live") { current<PortalLive>(p) }
        p.until("the subscription notice") { p.dialogWith("YOUR SUBSCRIPTION HAS EXPIRED!") }.findViewById<android.view.View>(R.id.btnClose).performClick()

        val categories = p.until("the categories") { (live.binding.lvCategory.adapter as? CategoryAdapter)?.categories }
        assertEquals("-2" to "Favorites", categories.first().let { it.category_id to it.category_name })
        assertEquals("News", categories[1].category_name)
        p.until("News' first channel playing") { live.binding.tvChannelNameOverlay.text.toString().takeIf { it == "Harbour News 24" } }
        p.until("its programme") { live.binding.tvTitle.text.toString().takeIf { it.isNotEmpty() } }
        assertNotEquals("No Program Info", live.binding.tvTitle.text.toString())
        // The portal's titles are plain text: readable after the screen's Base64 decoding.
        assertTrue(live.binding.tvTitle.text.all { it.isLetterOrDigit() || it in " '&:,.!-" })

        val harbour = live.binding.tvTitle.text.toString()
        remote(p.activity, KeyEvent.KEYCODE_DPAD_RIGHT)
        remote(p.activity, KeyEvent.KEYCODE_DPAD_DOWN)
        // The title and the EPG follow the selection.
        p.until("the second channel's programme") { live.binding.tvTitle.text.toString().takeIf { it != harbour && it in TITLES } }
        assertEquals("Metro Business", live.binding.textTitle.text.toString())
        remote(p.activity, KeyEvent.KEYCODE_DPAD_CENTER)
        p.until("the second channel playing") { live.binding.tvChannelNameOverlay.text.toString().takeIf { it == "Metro Business" } }
        remote(p.activity, KeyEvent.KEYCODE_DPAD_CENTER)
        assertEquals(FullScreenVideoActivity::class.java.name, shadowOf(p.activity).nextStartedActivity.component?.className)
    }
}
