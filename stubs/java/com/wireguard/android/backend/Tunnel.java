// Stand-in: WireGuard tunnel interface (com.wireguard.android:tunnel is an AAR whose GoBackend needs a native library).
package com.wireguard.android.backend;

public interface Tunnel {
    enum State {
        DOWN,
        TOGGLE,
        UP
    }

    String getName();

    void onStateChange(State newState);
}
