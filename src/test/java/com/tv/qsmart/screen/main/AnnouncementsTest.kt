package com.tv.qsmart.screen.main

import android.app.Dialog
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tv.qsmart.BehindLicence
import com.tv.qsmart.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AnnouncementsTest {
    @Test
    fun announcementsListWithOkCountdown() {
        val activity = launchMain()
        assertTrue(settleUntil { activity.alertDialog?.isShowing == true })
        BehindLicence.run(activity, null)
        var dialog: Dialog? = null
        assertTrue(settleUntil { ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<RecyclerView>(R.id.rvAnnouncements) != null }.also { dialog = it } != null })
        val list = dialog!!.findViewById<RecyclerView>(R.id.rvAnnouncements)
        // The panel keeps its layout's 560dp width in the dialog.
        assertEquals((560 * activity.resources.displayMetrics.density).toInt(), (list.parent as View).width)
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        assertEquals(2, list.adapter!!.itemCount)
        val first = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Maintenance", first.findViewById<TextView>(R.id.textViewTitle).text)
        assertTrue(first.findViewById<TextView>(R.id.textViewUpdatedAt).text.matches(Regex("[A-Z][a-z]+day [A-Z][a-z]+ \\d\\d")))
        val ok = dialog!!.findViewById<Button>(R.id.btnOk)
        assertTrue(ok.text.toString().matches(Regex("Ok \\(1[45]\\)")))
        assertFalse(ok.isEnabled)
        ok.performClick()
        assertTrue(dialog!!.isShowing)

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16))
        assertEquals("Ok", ok.text.toString())
        ok.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(dialog!!.isShowing)
        assertFalse(activity.isAnnouncementShowing)
    }
}
