// Stand-in: WireGuard peer endpoint host:port (com.wireguard.android:tunnel needs a native library).
package com.wireguard.config;

public final class InetEndpoint {
    private final String text;

    private InetEndpoint(String text) {
        this.text = text;
    }

    public static InetEndpoint parse(String endpoint) {
        if (endpoint == null || endpoint.lastIndexOf(':') <= 0
                || !endpoint.substring(endpoint.lastIndexOf(':') + 1).trim().matches("\\d{1,5}")) {
            throw new IllegalArgumentException("Endpoint needs host:port: " + endpoint);
        }
        return new InetEndpoint(endpoint.trim());
    }

    @Override
    public String toString() {
        return text;
    }
}
