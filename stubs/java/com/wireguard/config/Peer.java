// Stand-in: WireGuard [Peer] section (com.wireguard.android:tunnel needs a native library).
package com.wireguard.config;

import java.util.ArrayList;
import java.util.List;

public final class Peer {
    private Peer() {
    }

    public static final class Builder {
        private final List<InetNetwork> allowedIps = new ArrayList<>();
        private InetEndpoint endpoint;
        private String publicKey;
        private int persistentKeepalive;

        public Builder addAllowedIp(InetNetwork allowedIp) {
            allowedIps.add(allowedIp);
            return this;
        }

        public Builder setEndpoint(InetEndpoint endpoint) {
            this.endpoint = endpoint;
            return this;
        }

        public Builder parsePublicKey(String key) {
            if (key == null || key.isEmpty()) {
                throw new IllegalArgumentException("Empty public key");
            }
            publicKey = key;
            return this;
        }

        public Builder setPersistentKeepalive(int seconds) {
            persistentKeepalive = seconds;
            return this;
        }

        public Peer build() {
            if (publicKey == null) {
                throw new IllegalArgumentException("Peer has no public key");
            }
            return new Peer();
        }
    }
}
