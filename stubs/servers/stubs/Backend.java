// Stand-in for the app's own backend (a licence server): device check /v1/getDeviceInfo (always
// refuses: subscription over, VPN expired, but carries the device's playlists and VPN data), the
// playlist page /edit-playlists (the QR code target), /v1/getconfig, /v1/announcements,
// /v1/app-update and the APK downloads under /files/, /v1/gettime and the VPN plan page /vpn. Devices
// live in memory, seeded from data.json.
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class Backend {
    static final int BUILT_IN_VERSION = 18;
    static final java.time.format.DateTimeFormatter STAMP = java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(java.time.ZoneOffset.UTC);

    static final class Device {
        final String mac, vpnIp;
        String appkey;
        final Set<Integer> playlists = new LinkedHashSet<>();
        Device(String mac, String appkey, String vpnIp) { this.mac = mac; this.appkey = appkey; this.vpnIp = vpnIp; }
    }

    private final StubServer s;
    private final JsonObject cfg;
    private final Map<String, Device> devices = new LinkedHashMap<>();

    Backend(StubServer s) {
        this.s = s;
        this.cfg = s.data.getAsJsonObject("backend");
        for (JsonElement e : cfg.getAsJsonArray("devices")) {
            JsonObject d = e.getAsJsonObject();
            Device dev = new Device(mac(d.get("mac").getAsString()), d.get("appkey").getAsString(), StubServer.str(d, "vpn_ip", null));
            for (JsonElement p : d.getAsJsonArray("playlists")) dev.playlists.add(p.getAsInt());
            devices.put(dev.mac, dev);
        }
    }

    /**
     * The app key is Base64 of {"iv","value","mac"}: the MAC encrypted with AES-CBC under the key the
     * app and the backend share (data.json backend.appkey_key), and an HMAC-SHA256 over iv + value.
     * Valid when the HMAC matches and the value decrypts to this MAC.
     */
    private boolean validKey(String mac, String appkey) {
        try {
            byte[] key = Base64.getDecoder().decode(cfg.get("appkey_key").getAsString());
            JsonObject k = JsonParser.parseString(new String(Base64.getDecoder().decode(appkey), StandardCharsets.UTF_8)).getAsJsonObject();
            String iv = k.get("iv").getAsString(), value = k.get("value").getAsString();
            javax.crypto.Mac hmac = javax.crypto.Mac.getInstance("HmacSHA256");
            hmac.init(new javax.crypto.spec.SecretKeySpec(key, "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : hmac.doFinal((iv + value).getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
            if (!hex.toString().equals(k.get("mac").getAsString())) return false;
            javax.crypto.Cipher c = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(javax.crypto.Cipher.DECRYPT_MODE, new javax.crypto.spec.SecretKeySpec(key, "AES"), new javax.crypto.spec.IvParameterSpec(Base64.getDecoder().decode(iv)));
            return mac(new String(c.doFinal(Base64.getDecoder().decode(value)), StandardCharsets.UTF_8)).equals(mac);
        } catch (Exception e) {
            return false;
        }
    }

    static String mac(String m) { return m == null ? "" : m.trim().toUpperCase(Locale.ROOT); }

    /** The catalogue playlist with this id, or null. */
    JsonObject playlist(int id) {
        for (JsonElement e : s.data.getAsJsonArray("catalogue")) if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        return null;
    }

    /** MACs of the devices that were given a playlist of this type ("portal"). */
    synchronized Set<String> macsWithPlaylistType(String type) {
        Set<String> out = new LinkedHashSet<>();
        for (Device d : devices.values()) for (int id : d.playlists) {
            JsonObject p = playlist(id);
            if (p != null && type.equals(StubServer.str(p, "type", ""))) out.add(d.mac);
        }
        return out;
    }

    void handle(StubServer.Req r) throws IOException {
        String p = r.path;
        if (p.equals("/v1/getDeviceInfo") && r.method.equals("POST")) deviceInfo(r);
        else if (p.equals("/v1/getconfig")) StubServer.json(r.ex, status(1, arr(cfg.getAsJsonObject("config"))));
        else if (p.equals("/v1/announcements")) announcements(r);
        else if (p.equals("/v1/app-update")) update(r);
        else if (p.equals("/v1/gettime")) StubServer.json(r.ex, status(1, new com.google.gson.JsonPrimitive(System.currentTimeMillis())));
        else if (p.equals("/vpn")) vpnPage(r);
        else if (p.startsWith("/edit-playlists")) editPlaylists(r);
        else if (p.startsWith("/files/")) file(r, p.substring("/files/".length()));
        else StubServer.notFound(r.ex);
    }

    private static JsonObject status(int st, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("status", st);
        o.add("data", data);
        return o;
    }

    private static JsonObject refuse(String msg) {
        JsonObject o = status(0, JsonNull.INSTANCE);
        o.addProperty("message", msg);
        return o;
    }

    private static JsonArray arr(JsonElement e) { JsonArray a = new JsonArray(); a.add(e); return a; }

    private static String iso(long epochSec) { return Instant.ofEpochSecond(epochSec).truncatedTo(ChronoUnit.SECONDS) + ""; }

    private static long daysAgo(JsonObject o, String k) { return StubServer.now() - StubServer.num(o, k, 0) * 86400L; }

    // ---- POST /v1/getDeviceInfo {mac, appkey, deviceType, app_version} ----------------------------

    private void deviceInfo(StubServer.Req r) throws IOException {
        JsonObject in;
        try { in = JsonParser.parseString(new String(r.body, StandardCharsets.UTF_8)).getAsJsonObject(); }
        catch (Exception e) { StubServer.json(r.ex, 400, refuse("body must be JSON {mac, appkey, deviceType, app_version}")); return; }
        String mac = mac(StubServer.str(in, "mac", "")), appkey = StubServer.str(in, "appkey", "");
        if (!mac.matches("[0-9A-F]{2}(:[0-9A-F]{2}){5}") || appkey.isEmpty()) { StubServer.json(r.ex, 400, refuse("mac and appkey are required")); return; }
        JsonObject data;
        synchronized (this) {
            Device d = devices.get(mac);
            if (!validKey(mac, appkey)) { StubServer.json(r.ex, refuse("appkey does not match this device")); return; }
            if (d == null) {   // first contact: register the device with no playlists
                d = new Device(mac, appkey, StubServer.str(cfg.getAsJsonObject("vpn"), "subnet", "10.66.0.") + (10 + devices.size()));
                devices.put(mac, d);
            } else if (!validKey(mac, appkey)) {
                StubServer.json(r.ex, refuse("appkey does not match this device")); return;
            }
            d.appkey = appkey;
            data = payload(d);
        }
        StubServer.json(r.ex, status(1, data));
    }

    private JsonObject payload(Device d) {
        JsonObject o = new JsonObject();
        o.addProperty("mac", d.mac);
        o.addProperty("appkey", d.appkey);
        o.addProperty("hasUserSubscribe", false);   // licence server: always refuses
        o.addProperty("isSubscriptionOver", true);
        JsonArray pls = new JsonArray();
        for (int id : d.playlists) {
            JsonObject p = playlist(id);
            if (p == null) continue;
            JsonObject q = new JsonObject();
            for (String k : new String[] {"id", "url", "userName", "password", "nick", "type"}) q.add(k, p.get(k));
            // a MAG portal knows a device by its MAC: a portal playlist with no login of its own is
            // handed on with this device's MAC as its user name, the MAC the app signs in with
            if ("portal".equals(StubServer.str(p, "type", "")) && StubServer.str(p, "userName", "").isEmpty()) q.addProperty("userName", d.mac);
            pls.add(q);
        }
        o.add("playlistUrl", pls);
        JsonObject v = cfg.getAsJsonObject("vpn"), vpn = new JsonObject(), sub = new JsonObject();
        vpn.addProperty("vpnEndpoint", v.get("endpoint").getAsString());
        vpn.addProperty("vpnPrivateIP", d.vpnIp + "/32");
        vpn.addProperty("vpnPrivateKey", key("private:" + d.mac));
        vpn.addProperty("vpnPublicKey", v.get("public_key").getAsString());
        sub.addProperty("status", "expired");
        sub.addProperty("plan", v.get("plan").getAsString());
        sub.addProperty("expires_at", iso(daysAgo(v, "expired_days_ago")));
        vpn.add("subscription", sub);
        o.add("vpn", vpn);
        return o;
    }

    /** A WireGuard-shaped (32-byte, Base64) key derived from the text; a placeholder, not a secret. */
    private static String key(String seed) {
        try { return Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(seed.getBytes(StandardCharsets.UTF_8))); }
        catch (Exception e) { throw new IllegalStateException(e); }
    }

    // ---- /edit-playlists?mac=&appkey= : POST {"playlists":[id,...]} replaces; GET &add=id / &remove=id ----

    private void editPlaylists(StubServer.Req r) throws IOException {
        String mac = mac(r.q("mac")), appkey = r.q("appkey", "");
        synchronized (this) {
            Device d = devices.get(mac);
            if (d == null && mac.matches("[0-9A-F]{2}(:[0-9A-F]{2}){5}") && !appkey.isEmpty()) {   // entered on the page: registered as on first contact
                d = new Device(mac, appkey, StubServer.str(cfg.getAsJsonObject("vpn"), "subnet", "10.66.0.") + (10 + devices.size()));
                devices.put(mac, d);
            }
            if (d == null) { StubServer.json(r.ex, 404, refuse("mac and appkey are required")); return; }
            if (!validKey(mac, appkey)) { StubServer.json(r.ex, 403, refuse("appkey does not match this device")); return; }
            List<Integer> ids = new ArrayList<>();
            boolean replace = r.method.equals("POST");
            try {
                if (replace) {
                    JsonObject in = JsonParser.parseString(new String(r.body, StandardCharsets.UTF_8)).getAsJsonObject();
                    for (JsonElement e : in.getAsJsonArray("playlists")) ids.add(Integer.parseInt(e.getAsString().trim()));
                } else if (r.q("add") != null) ids.add(Integer.parseInt(r.q("add").trim()));
                else if (r.q("remove") != null) ids.add(Integer.parseInt(r.q("remove").trim()));
            } catch (Exception e) { StubServer.json(r.ex, 400, refuse("expected {\"playlists\":[ids]} or &add=id / &remove=id")); return; }
            for (int id : ids) if (playlist(id) == null) { StubServer.json(r.ex, 400, refuse("unknown playlist " + id)); return; }
            if (replace) { d.playlists.clear(); d.playlists.addAll(ids); }
            else if (r.q("add") != null) d.playlists.addAll(ids);
            else ids.forEach(d.playlists::remove);
            JsonObject o = new JsonObject();
            o.addProperty("mac", d.mac);
            JsonArray mine = new JsonArray(), cat = new JsonArray();
            d.playlists.forEach(mine::add);
            for (JsonElement e : s.data.getAsJsonArray("catalogue")) {
                JsonObject p = e.getAsJsonObject(), c = new JsonObject();
                for (String k : new String[] {"id", "nick", "type"}) c.add(k, p.get(k));
                cat.add(c);
            }
            o.add("playlists", mine);
            o.add("catalogue", cat);
            StubServer.json(r.ex, status(1, o));
        }
    }

    // ---- GET /vpn[?mac=] : the VPN plan page the VPN screen's QR code names; never active here ----

    private void vpnPage(StubServer.Req r) throws IOException {
        JsonObject v = cfg.getAsJsonObject("vpn"), o = new JsonObject();
        Device d;
        synchronized (this) { d = devices.get(mac(r.q("mac"))); }
        o.addProperty("plan", v.get("plan").getAsString());
        o.addProperty("mac", d == null ? "" : d.mac);
        o.addProperty("status", "expired");
        o.addProperty("expires_at", d == null ? "" : iso(daysAgo(v, "expired_days_ago")));
        StubServer.json(r.ex, status(1, o));
    }

    // ---- GET /v1/announcements?mac= : global ones plus the device's own, newest first ---------------

    private void announcements(StubServer.Req r) throws IOException {
        String mac = mac(r.q("mac"));
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : cfg.getAsJsonArray("announcements")) {
            JsonObject a = e.getAsJsonObject();
            String to = StubServer.str(a, "mac", null);
            if (to != null && !mac(to).equals(mac)) continue;
            JsonObject o = new JsonObject();
            o.addProperty("_id", a.get("_id").getAsString());
            o.addProperty("title", a.get("title").getAsString());
            o.addProperty("message", a.get("message").getAsString());
            String at = STAMP.format(Instant.ofEpochSecond(daysAgo(a, "days_ago")));   // as the app reads it: 2024-05-01T10:00:00.000Z
            o.addProperty("createdAt", at);
            o.addProperty("updatedAt", at);
            list.add(o);
        }
        list.sort((a, b) -> b.get("createdAt").getAsString().compareTo(a.get("createdAt").getAsString()));
        JsonArray out = new JsonArray();
        list.forEach(out::add);
        StubServer.json(r.ex, status(1, out));
    }

    // ---- GET /v1/app-update?mac=[&version_code=] : newest update meant for this MAC --------------

    private void update(StubServer.Req r) throws IOException {
        String mac = mac(r.q("mac"));
        int have = r.qi("version_code", BUILT_IN_VERSION);
        JsonObject best = null;
        for (JsonElement e : cfg.getAsJsonArray("updates")) {
            JsonObject u = e.getAsJsonObject();
            JsonArray macs = u.getAsJsonArray("macs");
            boolean forMe = macs == null;
            if (macs != null) for (JsonElement m : macs) forMe |= mac(m.getAsString()).equals(mac);
            if (forMe && (best == null || u.get("version_code").getAsInt() > best.get("version_code").getAsInt())) best = u;
        }
        JsonObject o = new JsonObject();
        boolean avail = best != null && best.get("version_code").getAsInt() > have;
        o.addProperty("update_available", avail);
        o.addProperty("version_code", best == null ? have : best.get("version_code").getAsInt());
        o.addProperty("apk_url", best == null ? "" : s.base + "/files/" + best.get("apk").getAsString());
        o.addProperty("release_notes", best == null ? "" : StubServer.str(best, "release_notes", ""));
        o.addProperty("is_mandatory", avail && best.get("is_mandatory").getAsBoolean());
        StubServer.json(r.ex, o);
    }

    private void file(StubServer.Req r, String name) throws IOException {
        String kind = StubServer.str(cfg.getAsJsonObject("files"), name, null);
        if (kind == null) { StubServer.notFound(r.ex); return; }
        StubServer.send(r.ex, 200, "application/vnd.android.package-archive", Media.apk(name, kind.equals("corrupt")));
    }
}
