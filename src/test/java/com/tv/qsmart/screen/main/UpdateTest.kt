package com.tv.qsmart.screen.main

import android.app.Dialog
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.os.Environment
import android.view.View
import android.widget.Button
import android.widget.TextView
import app.data.cache.ApkDecompressTask
import com.tv.qsmart.R
import com.tv.qsmart.StubServers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class UpdateTest {
    private fun updateDialog(): Dialog? =
        ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<View>(R.id.tv_release_notes) != null }

    @Test
    fun availableUpdateShowsDialogAndDownloadsOnceInstallsAreAllowed() {
        val activity = launchMain()
        assertTrue(settleUntil { updateDialog() != null })
        val dialog = updateDialog()!!
        assertEquals("Faster guide loading; Game Day fixes.", dialog.findViewById<TextView>(R.id.tv_release_notes).text.toString())
        val update = dialog.findViewById<Button>(R.id.btn_update)

        update.performClick()   // installs from this app not allowed yet: the permission dialog
        assertTrue(shows(ShadowDialog.getLatestDialog(), "Install Permission"))

        shadowOf(activity.packageManager).setCanRequestPackageInstalls(true)
        update.performClick()
        val downloads = shadowOf(activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)
        assertEquals(1, downloads.requestCount)
        assertTrue(dialog.findViewById<View>(R.id.ll_progress).visibility == View.VISIBLE)

        // The download manager's part: the file from the stand-in lands, the download completes.
        val id = (0L..9L).first { downloads.getRequest(it) != null }
        val request = shadowOf(downloads.getRequest(id))
        File(request.destination.path!!).writeBytes(URL(request.uri.toString()).readBytes())
        request.status = DownloadManager.STATUS_SUCCESSFUL
        activity.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id))
        settleUntil(2_000) { false }
        val install = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
    }

    @Test
    fun corruptDownloadEndsInUpdateFailed() {
        val activity = launchMain(emptyList())
        val apk = File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "qsmart-latest.apk")
        apk.writeBytes(URL(StubServers.start() + "/files/qsmart-v20-broken.apk").readBytes())

        ApkDecompressTask(activity, apk).run()
        settleUntil(2_000) { ShadowToast.getTextOfLatestToast() != null }

        assertEquals("Update failed: File corrupted.", ShadowToast.getTextOfLatestToast())
        assertFalse(apk.exists())
        assertTrue(shadowOf(activity).nextStartedActivity?.action != Intent.ACTION_VIEW)
    }

    private fun shows(dialog: Dialog?, text: String): Boolean {
        fun walk(v: View): Boolean = (v is TextView && v.text.toString() == text) ||
            (v is android.view.ViewGroup && (0 until v.childCount).any { walk(v.getChildAt(it)) })
        return dialog?.isShowing == true && walk(dialog.window!!.decorView)
    }
}
