/*
 * Clears the app's stored data and then relaunches the start screen after a short delay.
 * performAppReset clears the data on the caller's dispatcher, then switches to the main thread so
 * that restartApp can schedule the relaunch.
 */
package com.tv.qsmart.screen.setting

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import app.ui.AppDataCleaner
import com.tv.qsmart.screen.main.StartActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun performAppReset(appContext: Context, fragment: SettingFragment) {
    try {
        AppDataCleaner.clearAppData(appContext)
    } catch (e: Exception) {
        // the restart goes on even if clearing fails
    }
    withContext(Dispatchers.Main) {
        restartApp(fragment)
    }
}

private fun restartApp(fragment: SettingFragment) {
    // Skips the relaunch once the fragment is detached, because requireContext would throw there.
    if (!fragment.isAdded) return
    val context = fragment.requireContext().applicationContext
    val launchIntent = Intent(context, StartActivity::class.java).apply {
        addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
    }
    val handler = Handler(Looper.getMainLooper())
    handler.postDelayed({
        context.startActivity(launchIntent)
    }, 1500)
}
