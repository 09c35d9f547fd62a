/*
 * Switches the download views to their finished state: the bar is full, the complete layout and
 * Cancel are shown, and Install Now is labelled and given focus.
 */
package com.tv.qsmart.screen.main

import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView

fun showDownloadComplete(progressBar: ProgressBar, statusText: TextView, completeLayout: View, installButton: Button, cancelButton: Button): Boolean {
    progressBar.progress = 100
    statusText.text = "Download Complete!"
    completeLayout.visibility = View.VISIBLE
    installButton.text = "Install Now"
    cancelButton.visibility = View.VISIBLE
    cancelButton.text = "Cancel"
    // Returns whether the install button actually took focus.
    return installButton.requestFocus()
}
