/*
 * Reports a WireGuard backend tunnel named "wgpreconf": each state change sets the shared VpnState
 * flag, which is true only for UP.
 */
package app.ui

import com.wireguard.android.backend.Tunnel
import vpn.VpnState

/**
 * Туннель WireGuard "wgpreconf": при смене состояния публикует в [VpnState], поднят ли туннель.
 */
internal class WgPreconfTunnel : Tunnel {
    override fun onStateChange(newState: Tunnel.State) {
        val up = newState === Tunnel.State.UP
        VpnState.state.value = up
    }

    override fun getName(): String =
        "wgpreconf"
}
