/*
 * Shows the splash layout, clears the shared cache and logs a marker, then opens MainActivity
 * after two seconds and finishes. onDestroy removes the pending callback so navigation cannot fire
 * after the screen is gone.
 */
package com.tv.qsmart.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import cache.CacheRegistry
import com.tv.qsmart.R
import androidx.appcompat.app.AppCompatActivity
import com.tv.qsmart.screen.main.MainActivity
import logging.AppLogger

/**
 * Splash activity to show on app launch
 */
class SplashActivity : AppCompatActivity() {

    companion object {
        const val START_STATE = 0
    }

    private val handler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        CacheRegistry.cache.clear()
        AppLogger.log("PortalSync")
        handler.postDelayed(::navigateToLogin, 2000)

    }

    override fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    /** The body of the dispatcher's case 13 (androidx/activity/ActionRunnable.kt). */
    private fun navigateToLogin() {
        startActivity(Intent(this, MainActivity::class.java))
        overridePendingTransition(0, 0)
        finish()
    }

}
