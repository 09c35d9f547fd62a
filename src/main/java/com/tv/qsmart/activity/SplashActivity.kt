package com.tv.qsmart.activity

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import cache.CacheRegistry
import com.tv.qsmart.R
import f.g_2
import logging.AppLogger

/**
 * Splash activity to show on app launch
 */
class SplashActivity : g_2() {

    companion object {
        const val START_STATE = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        // Cached data is cleared on every launch, before login is reached.
        CacheRegistry.cache.clear()
        AppLogger.log("PortalSync")
        // Login opens 2000 ms after creation, on the main thread.
        Handler(Looper.getMainLooper()).postDelayed(::navigateToLogin, 2000)

    }

}
