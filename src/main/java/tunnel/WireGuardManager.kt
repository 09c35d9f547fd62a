package tunnel

import com.wireguard.android.backend.Backend
import com.wireguard.android.backend.Tunnel

/**
 * Holds the one WireGuard backend and tunnel of the process, so the screen that brings the
 * tunnel up and the screens that take it down share them.
 */
class WireGuardManager private constructor() {
    @Volatile
    var backend: Backend? = null

    @Volatile
    var tunnel: Tunnel? = null

    companion object {
        @Volatile
        private var instance: WireGuardManager? = null

        @JvmStatic
        fun getInstance(): WireGuardManager =
            instance ?: synchronized(this) { instance ?: WireGuardManager().also { instance = it } }
    }
}
