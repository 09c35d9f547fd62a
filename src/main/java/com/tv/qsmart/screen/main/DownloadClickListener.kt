/*
 * Handles the update button: when its label already reads "Install Now" it hands the downloaded
 * APK to MainActivity.installUpdate, otherwise it starts a fresh download of downloadUrl. Before
 * downloading on Android 8+ it makes sure the app may install unknown apps. It then swaps the
 * prompt for the progress layout, deletes any earlier APK and enqueues a DownloadManager request.
 * Two watchers share the returned download id: a coroutine on the activity's lifecycleScope that
 * copies the percentage into the progress views every 500 ms, and a DownloadCompleteReceiver that
 * is unregistered when the activity is destroyed. The name "qsmart-latest.apk" in the app's
 * external downloads folder is used by the install step, the cleanup and the download destination,
 * so all three must stay identical.
 */
package com.tv.qsmart.screen.main

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.Settings
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.lifecycleScope
import com.tv.qsmart.R
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.data.cache.DownloadCompleteReceiver

class DownloadClickListener(
    val installButton: Button,
    val activity: MainActivity,
    val updatePrompt: LinearLayout,
    val statusText: TextView,
    val downloadLayout: LinearLayout,
    val downloadUrl: String,
    val progressBar: ProgressBar,
    val progressText: TextView,
    val laterButton: Button
) : View.OnClickListener {
    override fun onClick(v: View?) {
        val btnText = installButton.text

        // The button label acts as the state flag, so this literal must match the text set
        // elsewhere exactly, character for character.
        if (btnText == "Install Now") {
            val apkFile = File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "qsmart-latest.apk")
            activity.installUpdate(apkFile)
            return
        }

        // canRequestPackageInstalls only exists from API 26, so older devices skip the check and
        // go straight to downloading.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!activity.packageManager.canRequestPackageInstalls()) {
                // The positive action opens this app's own "Install unknown apps" settings page
                // and the negative action does nothing. The return below means nothing is
                // downloaded until the user taps again after granting.
                activity.showPermissionDialog(
                    "Install Permission",
                    "To install this update, you must allow 'Install Unknown Apps'.\n\n" +
                            "1. Click Settings.\n" +
                            "2. Find 'Example Player'.\n" +
                            "3. Switch it ON.\n" +
                            "4. Press Back to retry.",
                    R.drawable.ic_shield_off,
                    {
                        activity.startActivity(
                            Intent(
                                Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                                Uri.parse("package:${activity.packageName}")
                            )
                        )
                    },
                    {}
                )
                return
            }
        }

        // Transition UI to download state
        updatePrompt.visibility = View.GONE
        statusText.visibility = View.GONE
        downloadLayout.visibility = View.VISIBLE

        // Remove existing APK if any
        val existingFile = File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "qsmart-latest.apk")
        // Clearing the old file first keeps the install step from reading a previous APK at the
        // same path.
        if (existingFile.exists()) {
            existingFile.delete()
        }

        val request = DownloadManager.Request(Uri.parse(downloadUrl)).apply {
            setTitle("Downloading App Update")
            setDescription("Fetching latest version from server...")
            setDestinationInExternalFilesDir(activity, Environment.DIRECTORY_DOWNLOADS, "qsmart-latest.apk")
            setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            setMimeType("application/vnd.android.package-archive")
            // "identity" asks the server to send the body without content coding, so the saved
            // bytes are the APK itself.
            addRequestHeader("Accept-Encoding", "identity")
        }

        val downloadManager = activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        // The returned id ties together the polling loop and the completion receiver below.
        val downloadId = downloadManager.enqueue(request)
        // The query runs on IO because it is a content-provider call. lifecycleScope cancels the
        // loop if the activity is destroyed first.
        activity.lifecycleScope.launch(Dispatchers.IO) {
            // Poll the download and mirror its progress until it finishes or fails
            var running = true
            while (running) {
                downloadManager.query(DownloadManager.Query().setFilterById(downloadId)).use { cursor ->
                    if (cursor.moveToFirst()) {
                        val status = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS))
                        val downloaded = cursor.getLong(
                            cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)
                        )
                        val total = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES))
                        // The total is not positive until the size is known, and the bar then
                        // shows 0. Example: 2,500,000 of 10,000,000 bytes gives 250,000,000 /
                        // 10,000,000 = 25. Multiplying before dividing keeps the whole-number
                        // result exact.
                        val percent = if (total > 0) (downloaded * 100 / total).toInt() else 0
                        withContext(Dispatchers.Main) {
                            progressBar.progress = percent
                            progressText.text = "$percent%"
                        }
                        // Pending, running and paused states keep polling; only success or failure
                        // ends the loop.
                        if (status == DownloadManager.STATUS_SUCCESSFUL || status == DownloadManager.STATUS_FAILED) {
                            running = false
                        }
                    } else {
                        // With no row for the id, for example after the download is removed, there
                        // is nothing left to poll.
                        running = false
                    }
                }
                // This skips the wait after the last pass, so the coroutine ends at once.
                if (running) {
                    delay(500)
                }
            }
        }

        val receiver = DownloadCompleteReceiver(downloadId, downloadManager, activity)
        // Android 13+ requires an explicit export flag for receivers registered at runtime.
        // RECEIVER_EXPORTED lets the system download broadcast reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(receiver, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE), Context.RECEIVER_EXPORTED)
        } else {
            activity.registerReceiver(receiver, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
        }
        activity.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) {
                // unregisterReceiver throws if the receiver is no longer registered, and
                // runCatching swallows that. A new observer is added on every download click.
                runCatching { activity.unregisterReceiver(receiver) }
            }
        })

    }
}
