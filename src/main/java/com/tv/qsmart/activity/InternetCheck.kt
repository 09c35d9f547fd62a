/*
 * Reports whether the device has an active network that claims internet access. On Android M and
 * later it checks network capabilities, and on older versions it uses the deprecated
 * active-network info. Any exception yields false.
 */
package com.tv.qsmart.activity

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build

fun isInternetAvailable(activity: ConnectionActivity): Boolean {
    return try {
        val connectivityManager =
            activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // If there is no active network, or no capabilities for it, the function returns false
            // at once.
            val activeNetwork = connectivityManager.activeNetwork ?: return false
            val capabilities =
                connectivityManager.getNetworkCapabilities(activeNetwork) ?: return false
            capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        } else {
            @Suppress("DEPRECATION")
            val networkInfo = connectivityManager.activeNetworkInfo
            networkInfo != null && networkInfo.isConnectedOrConnecting
        }
    } catch (_: Exception) {
        false
    }
}
