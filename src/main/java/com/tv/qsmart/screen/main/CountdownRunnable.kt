/*
 * Counts down once a second by reposting itself on the activity's handler, showing the count as
 * mm:ss and refreshing status on every count divisible by 8; a hidden dialog stops it, and a count
 * at or below zero closes the activity and those below it in its task.
 */
package com.tv.qsmart.screen.main

import com.tv.qsmart.databinding.SubscriptionDialogBinding

class CountdownRunnable(val activity: MainActivity, val timerBinding: SubscriptionDialogBinding) :
    Runnable {
    override fun run() {
        if (activity.alertDialog?.isShowing == true && activity.splashDelayMs > 0) {
            // For a count of 125 this gives 2 and 5, shown as "02:05".
            val minutes = (activity.splashDelayMs / 60)
            val seconds = (activity.splashDelayMs % 60)

            timerBinding.timerText.text = String.format("%02d:%02d", minutes, seconds)
            timerBinding.timerText.invalidate()

            if (activity.splashDelayMs % 8 == 0) {
                activity.baseViewModel.refreshStatus()
            }

            activity.splashDelayMs--
            activity.handler.postDelayed(this, 1000L)
        } else if (activity.splashDelayMs <= 0) {
            activity.finishAffinity()
        }
    }
}
