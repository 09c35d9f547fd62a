/*
 * Sets the bar and the text to the same percentage, e.g. 42 shows "Downloading... 42%".
 */
package com.tv.qsmart.screen.main

import android.widget.ProgressBar
import android.widget.TextView

fun updateDownloadProgress(progressBar: ProgressBar, progress: Int, statusText: TextView) {
    progressBar.progress = progress
    statusText.text = "Downloading... $progress%"
}
