// Stand-in server: one loopback HTTP server for every host the app talks to (its own backend, the
// Xtream panel, the Stalker/MAG portal, the TMDB proxy, the Game Day source, the connectivity probes),
// serving from stubs/data.json. Not the real services; for local runs and tests only.
package stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StubServer {
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    static final int MAX_BODY = 64 * 1024;

    /** The data file's folder; the media clips sit in its media/ folder. */
    static Path dataDir;
    private final HttpServer http;
    private final ExecutorService pool;
    final String base;
    final JsonObject data;
    private final String dataText;
    final Backend backend;
    final Xtream xtream;
    final Portal portal;
    final Tmdb tmdb;
    final GameDay gameDay;

    private StubServer(int port, Path dataFile) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 32);
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        String raw = Files.readString(dataFile, StandardCharsets.UTF_8).replace("{base}", base);
        dataDir = dataFile.toAbsolutePath().getParent();
        data = JsonParser.parseString(raw).getAsJsonObject();
        dataText = data.toString();
        backend = new Backend(this);
        xtream = new Xtream(this);
        portal = new Portal(this);
        tmdb = new Tmdb(this);
        gameDay = new GameDay(this);
        pool = Executors.newFixedThreadPool(8);
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts on 127.0.0.1:port (0 = a free port), reading the data file named by the system
     *  property qsmart.stubs.data, or else stubs/data.json under the working directory. */
    public static StubServer start(int port) {
        return start(port, findData());
    }

    public static StubServer start(int port, Path dataFile) {
        try {
            return new StubServer(port, dataFile);
        } catch (IOException e) {
            throw new IllegalStateException("stub server: " + e.getMessage(), e);
        }
    }

    public String base() { return base; }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] a) {
        StubServer s = start(a.length > 0 ? Integer.parseInt(a[0]) : 0);
        System.out.println(s.base());
    }

    private static Path findData() {
        String p = System.getProperty("qsmart.stubs.data");
        if (p != null) return Path.of(p);
        for (String c : new String[] {"stubs/data.json", "data.json", "../data.json", "../../data.json"}) {
            if (Files.isRegularFile(Path.of(c))) return Path.of(c);
        }
        throw new IllegalStateException("stub server: data.json not found (set -Dqsmart.stubs.data)");
    }

    // ---- one request -------------------------------------------------------------------------

    static final class Req {
        final HttpExchange ex;
        final String method;
        String path;
        final Map<String, String> q;
        final byte[] body;

        Req(HttpExchange ex, byte[] body) {
            this.ex = ex;
            this.method = ex.getRequestMethod();
            this.path = ex.getRequestURI().getRawPath();
            this.q = parseQuery(ex.getRequestURI().getRawQuery());
            this.body = body;
        }

        String q(String k) { return q.get(k); }

        String q(String k, String def) {
            String v = q.get(k);
            return v == null || v.isEmpty() ? def : v;
        }

        int qi(String k, int def) {
            try { return Integer.parseInt(q.get(k).trim()); } catch (Exception e) { return def; }
        }

        String header(String k) { return ex.getRequestHeaders().getFirst(k); }

        String cookie(String name) {
            String c = header("Cookie");
            if (c == null) return null;
            for (String part : c.split(";")) {
                int i = part.indexOf('=');
                if (i > 0 && part.substring(0, i).trim().equals(name)) return dec(part.substring(i + 1).trim());
            }
            return null;
        }
    }

    static Map<String, String> parseQuery(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null) return m;
        for (String kv : raw.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            m.put(dec(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : dec(kv.substring(i + 1)));
        }
        return m;
    }

    static String dec(String s) {
        try { return URLDecoder.decode(s, StandardCharsets.UTF_8); } catch (Exception e) { return s; }
    }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            byte[] body = readBody(ex.getRequestBody());
            if (body == null) { send(ex, 413, "text/plain", "request body too large".getBytes()); return; }
            Req r = new Req(ex, body);
            String p = r.path;
            if (p.endsWith("/generate_204")) { ex.sendResponseHeaders(204, -1); return; }
            if (p.startsWith("/v1/tmdb/")) { tmdb.handle(r, p.substring("/v1/tmdb".length())); return; }
            if (p.startsWith("/v1/sports/")) { gameDay.handle(r); return; }
            if (p.startsWith("/v1/") || p.startsWith("/edit-playlists") || p.startsWith("/files/") || p.equals("/vpn")) { backend.handle(r); return; }
            if (p.endsWith("/player_api.php")) { xtream.api(r); return; }
            if (p.startsWith("/play/")) { portal.play(r); return; }
            // a panel under a path of its own ({base}/arena) serves its streams under that path too
            String sp = p.replaceFirst("^/[^/]+(?=/(live|movie|series|timeshift)/)", "");
            if (sp.startsWith("/live/") || sp.startsWith("/movie/") || sp.startsWith("/series/") || sp.startsWith("/timeshift/")) { r.path = sp; xtream.stream(r); return; }
            if (p.endsWith("/portal.php") || p.endsWith("/load.php")) { portal.handle(r); return; }
            if (p.startsWith("/t/p/") || p.startsWith("/img/") || p.startsWith("/vi/")) { image(r); return; }
            notFound(ex);
        } catch (Exception e) {
            e.printStackTrace();
            try { send(ex, 500, "text/plain", ("stub error: " + e).getBytes(StandardCharsets.UTF_8)); } catch (Exception ignored) { }
        }
    }

    private static byte[] readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
            if (out.size() > MAX_BODY) return null;
        }
        return out.toByteArray();
    }

    // ---- replies -----------------------------------------------------------------------------

    static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(code, head ? -1 : (b.length == 0 ? -1 : b.length));
        if (!head && b.length > 0) try (OutputStream o = ex.getResponseBody()) { o.write(b); }
    }

    static void json(HttpExchange ex, int code, Object o) throws IOException {
        String s = o instanceof String ? (String) o : GSON.toJson(o instanceof JsonElement ? (JsonElement) o : GSON.toJsonTree(o));
        send(ex, code, "application/json; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
    }

    static void json(HttpExchange ex, Object o) throws IOException { json(ex, 200, o); }

    static void text(HttpExchange ex, int code, String s) throws IOException {
        send(ex, code, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
    }

    static void notFound(HttpExchange ex) throws IOException { text(ex, 404, "not found"); }

    // ---- images named in the data: /t/p/<size>/<file>, /img/<kind>/<file>, /vi/<video key>/<file> ----

    private void image(Req r) throws IOException {
        String[] s = r.path.split("/");
        String file = s[s.length - 1];
        boolean known = r.path.startsWith("/t/p/") ? s.length == 5 && namedInData(file)
            : r.path.startsWith("/vi/") ? s.length == 4 && s[2].matches("[A-Za-z0-9_-]+") && dataText.contains("\"" + s[2] + "\"")
            : s.length == 4 && namedInData(file);
        if (!known && s.length == 4 && s[2].equals("team")) known = gameDay.isTeamLogo(file);
        if (!known) { notFound(r.ex); return; }
        boolean jpg = file.endsWith(".jpg") || file.endsWith(".jpeg");
        send(r.ex, 200, jpg ? "image/jpeg" : "image/png", Media.image(file, jpg));
    }

    private boolean namedInData(String file) {
        return file.matches("[A-Za-z0-9_.-]+\\.(png|jpg|jpeg)") && (dataText.contains("\"" + file + "\"") || dataText.contains("/" + file + "\""));
    }

    // ---- small shared helpers -----------------------------------------------------------------

    static String str(JsonObject o, String k, String def) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? def : e.getAsString();
    }

    static int num(JsonObject o, String k, int def) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? def : e.getAsInt();
    }

    static long now() { return System.currentTimeMillis() / 1000L; }

    /** A file name in the data becomes an image URL on this server. */
    String img(String file) {
        if (file == null || file.isEmpty()) return "";
        return base + "/t/p/w500/" + (file.startsWith("/") ? file.substring(1) : file);
    }
}
