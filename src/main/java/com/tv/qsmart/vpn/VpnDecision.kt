package com.tv.qsmart.vpn

import com.tv.qsmart.R

/**
 * What VpnGate does with a VPN request: connect (Allow), restart without VPN (Block), or tell the
 * user first (Prompt). The VPN switch screen names its two outcomes Protected and Unprotected.
 */
sealed class VpnDecision {
    sealed class Allow : VpnDecision()

    /** The subscription allows the VPN: connect. */
    object Protected : Allow()

    object Block : VpnDecision()

    open class Prompt(val titleRes: Int, val msgRes: Int) : VpnDecision()

    /** No VPN for this device: say so, then continue without it. */
    class Unprotected : Prompt(R.string.vpn_subscription_over_title, R.string.vpn_unprotected_message)
}
