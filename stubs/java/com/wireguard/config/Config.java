// Stand-in: WireGuard tunnel config (com.wireguard.android:tunnel needs a native library).
package com.wireguard.config;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public final class Config {
    private Config() {
    }

    /** Reads a wg-quick style text; it needs an [Interface] and a [Peer] section. */
    public static Config parse(InputStream stream) throws IOException {
        boolean hasInterface = false;
        boolean hasPeer = false;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String trimmed = line.trim();
                if (trimmed.equalsIgnoreCase("[Interface]")) hasInterface = true;
                if (trimmed.equalsIgnoreCase("[Peer]")) hasPeer = true;
            }
        }
        if (!hasInterface || !hasPeer) {
            throw new IOException("Config needs an [Interface] and a [Peer] section");
        }
        return new Config();
    }

    public static final class Builder {
        private Interface anInterface;

        public Builder setInterface(Interface anInterface) {
            this.anInterface = anInterface;
            return this;
        }

        public Builder addPeer(Peer peer) {
            return this;
        }

        public Config build() {
            if (anInterface == null) {
                throw new IllegalArgumentException("Config has no interface");
            }
            return new Config();
        }
    }
}
