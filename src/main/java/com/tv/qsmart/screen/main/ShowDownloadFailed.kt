/*
 * Reuses the complete layout as a failure state. It hides the progress layout, relabels the
 * install button as Retry, shows Cancel and displays a short toast. It must run on the main
 * thread.
 */
package com.tv.qsmart.screen.main

import android.view.View
import android.widget.Button
import android.widget.Toast

fun showDownloadFailed(progressLayout: View, completeLayout: View, installButton: Button, cancelButton: Button, activity: MainActivity) {
    progressLayout.visibility = View.GONE
    completeLayout.visibility = View.VISIBLE
    installButton.text = "Retry"
    cancelButton.visibility = View.VISIBLE
    cancelButton.text = "Cancel"
    Toast.makeText(activity, "Download failed! Check internet.", Toast.LENGTH_SHORT).show()
}
