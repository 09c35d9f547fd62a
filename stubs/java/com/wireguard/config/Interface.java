// Stand-in: WireGuard [Interface] section (com.wireguard.android:tunnel needs a native library).
package com.wireguard.config;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

public final class Interface {
    private Interface() {
    }

    public static final class Builder {
        private final List<InetNetwork> addresses = new ArrayList<>();
        private final List<InetAddress> dnsServers = new ArrayList<>();
        private String privateKey;

        public Builder addAddress(InetNetwork address) {
            addresses.add(address);
            return this;
        }

        public Builder addDnsServer(InetAddress dnsServer) {
            dnsServers.add(dnsServer);
            return this;
        }

        public Builder parsePrivateKey(String key) {
            if (key == null || key.isEmpty()) {
                throw new IllegalArgumentException("Empty private key");
            }
            privateKey = key;
            return this;
        }

        public Interface build() {
            if (privateKey == null) {
                throw new IllegalArgumentException("Interface has no private key");
            }
            return new Interface();
        }
    }
}
