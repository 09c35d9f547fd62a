/*
 * Waits for one DownloadManager download to finish, then starts unpacking a fixed APK file in the
 * app's external downloads folder. Broadcasts for other downloads are ignored and leave the
 * receiver registered. Once the matching id arrives, the receiver unregisters itself whether or
 * not the download succeeded.
 */
package app.data.cache

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Environment
import com.tv.qsmart.screen.main.MainActivity
import java.io.File

class DownloadCompleteReceiver(
    val downloadId: Long,
    val downloadManager: DownloadManager,
    val activity: MainActivity,
) : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.getAction() != "android.intent.action.DOWNLOAD_COMPLETE") return
        if (intent.getLongExtra("extra_download_id", -1L) != downloadId) return
        var cursor = downloadManager.query(DownloadManager.Query().setFilterById(downloadId))
        if (cursor != null && cursor.moveToFirst()) {
            val columnIndex = cursor.getColumnIndex("status")
            // Status 8 is DownloadManager.STATUS_SUCCESSFUL. A missing column or any other status
            // starts nothing.
            if (columnIndex != -1 && cursor.getInt(columnIndex) == 8) {
                // Unpacked and checked off the main thread; UpdateResultRunnable installs it or reports the failure.
                Thread(ApkDecompressTask(activity, File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "qsmart-latest.apk"))).start()
            }
        }
        if (cursor != null) {
            cursor.close()
        }
        // Unregistering a receiver that is not registered throws IllegalArgumentException, and
        // that is ignored here.
        try {
            activity.unregisterReceiver(this)
        } catch (e: Exception) {
        }
    }
}
