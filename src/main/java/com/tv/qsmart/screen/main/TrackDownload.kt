/*
 * Watches one DownloadManager entry and pushes its percentage and final success or failure to the
 * views on the main thread. Each pass opens a cursor filtered by the id, closes it in finally,
 * then waits. Polling stops on a terminal status, when the row is missing, or when the scope is
 * cancelled.
 */
package com.tv.qsmart.screen.main

import android.app.DownloadManager
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext

// Polls the DownloadManager every 250 ms until the download succeeds or fails.
suspend fun trackDownload(scope: CoroutineScope, downloadId: Long, downloadManager: DownloadManager, progressBar: ProgressBar, statusText: TextView, completeLayout: View, installButton: Button, cancelButton: Button, progressLayout: View, activity: MainActivity) {
    // Cancellation is also noticed by delay, which throws instead of returning.
    while (scope.isActive) {
        val query = DownloadManager.Query().setFilterById(downloadId)
        var isComplete = false
        val cursor = downloadManager.query(query)
        try {
        if (cursor != null && cursor.moveToFirst()) {
            val statusIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)
            val bytesDownloadedIndex = cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)
            val bytesTotalIndex = cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES)
            
            // getColumnIndex returns -1 for a missing column. Such a pass makes no update and
            // polling continues.
            if (statusIndex != -1 && bytesDownloadedIndex != -1 && bytesTotalIndex != -1) {
                val status = cursor.getInt(statusIndex)
                val downloaded = cursor.getLong(bytesDownloadedIndex)
                val total = cursor.getLong(bytesTotalIndex)
                // The total size is not positive until it is known, so progress is skipped to
                // avoid dividing by zero.
                if (total > 0) {
                    // Multiplying before dividing keeps integer precision, e.g. 3,000,000 of
                    // 12,000,000 bytes gives 25.
                    val progress = (downloaded * 100 / total).toInt()
                    withContext(Dispatchers.Main) {
                        updateDownloadProgress(progressBar, progress, statusText)
                    }
                }
                // Pending, running and paused statuses match no branch, so polling continues.
                when (status) {
                    DownloadManager.STATUS_SUCCESSFUL -> {
                        isComplete = true
                        withContext(Dispatchers.Main) {
                            showDownloadComplete(progressBar, statusText, completeLayout, installButton, cancelButton)
                        }
                    }
                    DownloadManager.STATUS_FAILED -> {
                        isComplete = true
                        withContext(Dispatchers.Main) {
                            showDownloadFailed(progressLayout, completeLayout, installButton, cancelButton, activity)
                        }
                    }
                }
            }
        } else {
            // A null cursor or an empty result, such as a removed download, ends polling without
            // changing the views.
            isComplete = true
        }
        } finally {
            cursor?.close()
        }
        // The wait runs even after a terminal status, so the loop exits 250 ms after the final
        // view update.
        delay(250L)
        if (isComplete) break
    }
}
