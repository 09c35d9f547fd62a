package com.tv.qsmart.activity

import tunnel.WireGuardManager
import com.wireguard.android.backend.Tunnel
import app.ui.WgPreconfTunnel

// Creates the shared tunnel on first use and brings it up with the activity's config.
fun bringUpTunnel(activity: ConnectionActivity): Boolean =
    try {
        val tc = WireGuardManager.getInstance()
        // Created only when absent, so later calls reuse the same tunnel object from the cache.
        if (tc.tunnel == null) tc.tunnel = WgPreconfTunnel()
        val backend = tc.backend
        try {
            val tunnel = tc.tunnel
            backend?.setState(tunnel, Tunnel.State.UP, activity.config)
            true
        } catch (e: Exception) {
            // A failure while changing the tunnel state is returned as false instead of thrown.
            false
        }
    } catch (e: Exception) {
        false
    }
