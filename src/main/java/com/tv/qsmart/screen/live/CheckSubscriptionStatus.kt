/*
 * After a 1.5 second pause, reads the playlist's subscription expiry from the view model and
 * parses it. A past expiry shows the expired dialog. Seven or fewer days left shows the expiring
 * dialog, at most once per calendar day. Missing, empty or "Unlimited" expiries skip every check.
 */
package com.tv.qsmart.screen.live

import com.tv.qsmart.model.PlayList
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.delay

suspend fun PortalLive.checkSubscriptionStatus(playList: PlayList) {
    // Wait 1.5 seconds before checking the subscription
    delay(1500L)
    // requireContext throws if the fragment was detached during the delay.
    val context = requireContext()
    val expiryDate = portalViewModel.getSubscriptionExpiry(context, playList)

    if (expiryDate.isNullOrEmpty() || expiryDate == "Unlimited") {
        return
    }

    try {
        // The expiry text must match this US-English pattern exactly, or parse throws and the
        // catch below ends the check without a dialog.
        val dateFormat =
            SimpleDateFormat("MMMM d, yyyy, hh:mm a", Locale.US)
        val expiry = dateFormat.parse(expiryDate!!)

        if (expiry != null) {
            val now = Date()
            if (now.after(expiry)) {
                showExpiredDialog(expiryDate)
            } else {
                // Show an expiring soon warning when 7 days or fewer remain
                val diff = expiry.time - now.time
                // toDays truncates: 7 days 23 hours counts as 7 and warns, while 8 days 1 hour
                // counts as 8 and does not.
                val daysRemaining = TimeUnit.MILLISECONDS.toDays(diff)
                if (daysRemaining in 0..7) {
                    val prefs =
                        requireContext().getSharedPreferences("app_settings", android.content.Context.MODE_PRIVATE)
                    val lastWarningDate = prefs.getString("last_expiry_warning", "")
                    // Today's date is saved after the dialog and compared on later runs, which
                    // limits the warning to once per day.
                    val today = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now)

                    if (lastWarningDate != today) {
                        showExpiringDialog(expiryDate, daysRemaining)
                        prefs.edit().putString("last_expiry_warning", today).apply()
                    }
                }
            }
        }
    } catch (e: Exception) {
        e.toString()
    }
}
