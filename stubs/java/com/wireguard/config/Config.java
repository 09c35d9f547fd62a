// Stand-in: WireGuard tunnel config (com.wireguard.android:tunnel needs a native library).
package com.wireguard.config;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Locale;

public final class Config {
    private Config() {
    }

    /**
     * Reads a wg-quick style text as the real parser does: each line "Key = value" (a value is
     * required) inside an [Interface] or [Peer] section; the interface needs a private key, each peer
     * a public key (32 bytes in Base64), addresses and endpoints (host:port) must parse.
     */
    public static Config parse(InputStream stream) throws IOException {
        Builder builder = new Builder();
        Interface.Builder iface = null;
        Peer.Builder peer = null;
        boolean inInterface = false;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String trimmed = (line.indexOf('#') < 0 ? line : line.substring(0, line.indexOf('#'))).trim();
                if (trimmed.isEmpty()) continue;
                if (trimmed.startsWith("[")) {
                    if (peer != null) builder.addPeer(peer.build());
                    peer = null;
                    inInterface = trimmed.equalsIgnoreCase("[Interface]");
                    if (inInterface && iface == null) iface = new Interface.Builder();
                    else if (trimmed.equalsIgnoreCase("[Peer]")) peer = new Peer.Builder();
                    else if (!inInterface) throw new IOException("Unknown section " + trimmed);
                    continue;
                }
                int eq = trimmed.indexOf('=');
                String key = eq < 0 ? "" : trimmed.substring(0, eq).trim().toLowerCase(Locale.ROOT);
                String value = eq < 0 ? "" : trimmed.substring(eq + 1).trim();
                if (key.isEmpty() || value.isEmpty() || (!inInterface && peer == null)) {
                    throw new IOException("Syntax error: " + trimmed);
                }
                if (inInterface && key.equals("privatekey")) iface.parsePrivateKey(key(value));
                if (inInterface && key.equals("address")) for (String a : value.split(",")) iface.addAddress(InetNetwork.parse(a));
                if (peer != null && key.equals("publickey")) peer.parsePublicKey(key(value));
                if (peer != null && key.equals("endpoint")) peer.setEndpoint(InetEndpoint.parse(value));
                if (peer != null && key.equals("allowedips")) for (String a : value.split(",")) peer.addAllowedIp(InetNetwork.parse(a));
            }
            if (peer != null) builder.addPeer(peer.build());
            if (iface == null) throw new IOException("Config needs an [Interface] section");
            return builder.setInterface(iface.build()).build();
        } catch (IllegalArgumentException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    /** A WireGuard key: 32 bytes in Base64 (44 characters). */
    private static String key(String text) {
        if (text.length() != 44 || Base64.getDecoder().decode(text).length != 32) {
            throw new IllegalArgumentException("Bad key: " + text);
        }
        return text;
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
