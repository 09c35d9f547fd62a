package com.tv.qsmart.screen.main

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.KeyEvent
import androidx.core.view.GravityCompat
import com.tv.qsmart.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DrawerTest {
    @Test
    fun menuKeyOpensDrawerWhoseItemsAreAllDestinations() {
        val activity = launchMain(emptyList())
        settleUntil(2_000) { false }
        val menu = activity.binding.navView.menu
        val graph = activity.navController.graph
        for (i in 0 until menu.size()) assertNotNull(menu.getItem(i).title.toString(), graph.findNode(menu.getItem(i).itemId))
        assertNotNull(graph.findNode(R.id.portalLive))

        activity.onKeyDown(KeyEvent.KEYCODE_MENU, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU))
        repeat(40) {   // frames: the drawer slides in from draw passes (computeScroll)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            activity.window.decorView.draw(Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888)))
        }
        assertTrue(activity.binding.drawerLayout.isDrawerOpen(GravityCompat.START))
        assertEquals(R.id.play_list_fragment, menu.getItem(activity.selectedMenuIndex).itemId)
        assertTrue(menu.getItem(activity.selectedMenuIndex).isChecked)
    }
}
