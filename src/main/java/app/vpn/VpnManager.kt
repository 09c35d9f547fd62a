package app.vpn

import android.content.Context

/**
 * Singleton handle on the VPN for the screens that switch it; it holds the application context
 * the tunnel backend is created with.
 */
class VpnManager(val context: Context)
