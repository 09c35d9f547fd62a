// Stand-in: WireGuard backend interface (com.wireguard.android:tunnel needs a native library).
package com.wireguard.android.backend;

import com.wireguard.config.Config;

public interface Backend {
    Tunnel.State getState(Tunnel tunnel) throws Exception;

    Tunnel.State setState(Tunnel tunnel, Tunnel.State state, Config config) throws Exception;
}
