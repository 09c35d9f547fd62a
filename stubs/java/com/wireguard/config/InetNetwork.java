// Stand-in: WireGuard config address/prefix (com.wireguard.android:tunnel needs a native library).
package com.wireguard.config;

public final class InetNetwork {
    private final String text;

    private InetNetwork(String text) {
        this.text = text;
    }

    public static InetNetwork parse(String network) {
        if (network == null || network.trim().isEmpty()) {
            throw new IllegalArgumentException("Empty network");
        }
        return new InetNetwork(network.trim());
    }

    @Override
    public String toString() {
        return text;
    }
}
