/*
 * Runs until the given scope is cancelled, rereading VPN_ENABLED on each pass. Only when that
 * value isn't "true" does it call the blocking probeInternet() off the main thread, then posts
 * either showSetupScreen or goOnline to the UI thread.
 */
package com.tv.qsmart.screen.main

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext

// Checks connectivity every 3 seconds while the VPN is off and updates the screen accordingly
internal suspend fun MainActivity.runInternetProbe(scope: CoroutineScope) {
    while (scope.isActive) {
        if (getSharedPreferences("FILE_NAME", Context.MODE_PRIVATE).getString("VPN_ENABLED", "false") != "true") {
            val hasInternet = withContext(Dispatchers.IO) { probeInternet() }
            if (!hasInternet) {
                runOnUiThread { showSetupScreen() }
            } else {
                runOnUiThread { goOnline() }
            }
        }
        delay(3000)
    }
}
