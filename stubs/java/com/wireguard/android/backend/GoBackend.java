// Stand-in: WireGuard GoBackend (its wireguard-go native library cannot load here). It brings no
// tunnel up: it records the requested state per tunnel and reports it back, DOWN unless set.
package com.wireguard.android.backend;

import android.content.Context;

import com.wireguard.config.Config;

import java.util.HashMap;
import java.util.Map;

public final class GoBackend implements Backend {
    private final Map<Tunnel, Tunnel.State> states = new HashMap<>();

    public GoBackend(Context context) {
    }

    @Override
    public synchronized Tunnel.State getState(Tunnel tunnel) {
        return states.containsKey(tunnel) ? states.get(tunnel) : Tunnel.State.DOWN;
    }

    @Override
    public synchronized Tunnel.State setState(Tunnel tunnel, Tunnel.State state, Config config) {
        Tunnel.State current = getState(tunnel);
        Tunnel.State next = state == Tunnel.State.TOGGLE
                ? (current == Tunnel.State.UP ? Tunnel.State.DOWN : Tunnel.State.UP) : state;
        if (next == Tunnel.State.UP && config == null) {
            throw new IllegalStateException("No config for tunnel " + tunnel.getName());
        }
        states.put(tunnel, next);
        if (next != current) {
            tunnel.onStateChange(next);
        }
        return next;
    }
}
