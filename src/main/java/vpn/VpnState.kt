package vpn

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Whether the WireGuard tunnel is up, for the whole process. The tunnel reports its state
 * changes here; the badge, the drop watcher and the VPN switch screen read it.
 */
object VpnState {
    val state = MutableStateFlow(false)

    /** The same flag under the name the VPN switch screen writes. */
    val connected: MutableStateFlow<Boolean> get() = state

    val connectionFlow: Flow<Boolean> get() = state

    val connectedFlow: Flow<Boolean> get() = state

    val isConnected: Boolean
        @JvmName("isConnectedValue") get() = state.value

    fun isUp(): Boolean = state.value

    fun isConnected(): Boolean = state.value
}
