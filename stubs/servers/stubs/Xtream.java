// Stand-in for an Xtream-Codes style IPTV panel: /player_api.php (account info, categories, streams
// by category, vod/series info, EPG) and the stream URLs /live/, /movie/, /series/, /timeshift/.
// Credentials are checked against data.json; every account answers as expired, data calls still
// answer. Not a real panel.
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.ZoneOffset;
import java.util.Base64;

final class Xtream {
    private final StubServer s;
    private final JsonObject panel;
    final Epg epg;

    Xtream(StubServer s) {
        this.s = s;
        this.panel = s.data.getAsJsonObject("panel");
        this.epg = new Epg(s.data);
    }

    JsonObject account(String user, String pass) {
        if (user == null || pass == null) return null;
        for (JsonElement e : panel.getAsJsonArray("accounts")) {
            JsonObject a = e.getAsJsonObject();
            if (a.get("username").getAsString().equals(user) && a.get("password").getAsString().equals(pass)) return a;
        }
        return null;
    }

    /** Whether the account's bouquet (a list of category ids; absent = all) holds the category. */
    static boolean allowed(JsonObject acc, String cat) {
        JsonArray b = acc == null ? null : acc.getAsJsonArray("bouquet");
        if (b == null) return true;
        for (JsonElement e : b) if (e.getAsString().equals(cat)) return true;
        return false;
    }

    JsonArray list(String k) { return panel.getAsJsonArray(k); }

    JsonObject byId(String listKey, long id) {
        for (JsonElement e : list(listKey)) if (e.getAsJsonObject().get("id").getAsLong() == id) return e.getAsJsonObject();
        return null;
    }

    /** A series episode by its stream id (series * 1000 + season * 100 + episode), as {series, season, ep, title, minutes}. */
    JsonObject episode(long id) {
        JsonObject ser = byId("series", id / 1000);
        int season = (int) (id % 1000 / 100), ep = (int) (id % 100);
        if (ser == null || season < 1 || ep < 1) return null;
        JsonArray seasons = ser.getAsJsonArray("seasons");
        if (season > seasons.size() || ep > seasons.get(season - 1).getAsJsonArray().size()) return null;
        JsonArray e = seasons.get(season - 1).getAsJsonArray().get(ep - 1).getAsJsonArray();
        JsonObject o = new JsonObject();
        o.add("series", ser);
        o.addProperty("season", season);
        o.addProperty("ep", ep);
        o.addProperty("title", e.get(0).getAsString());
        o.addProperty("minutes", e.get(1).getAsInt());
        return o;
    }

    private static long added(JsonObject o) { return StubServer.now() - StubServer.num(o, "age", 0) * 86400L; }

    private static String b64(String t) { return Base64.getEncoder().encodeToString(t.getBytes(StandardCharsets.UTF_8)); }

    // ---- /player_api.php ----------------------------------------------------------------------

    void api(StubServer.Req r) throws IOException {
        JsonObject acc = account(r.q("username"), r.q("password"));
        if (acc == null) { StubServer.json(r.ex, "{\"user_info\":{\"auth\":0}}"); return; }
        String action = r.q("action", ""), cat = r.q("category_id");
        JsonElement out;
        switch (action) {
            case "" -> out = info(acc);
            case "get_live_categories" -> out = categories(acc, "live_categories");
            case "get_vod_categories" -> out = categories(acc, "vod_categories");
            case "get_series_categories" -> out = categories(acc, "series_categories");
            case "get_live_streams" -> out = liveStreams(acc, cat);
            case "get_vod_streams" -> out = vodStreams(acc, cat);
            case "get_series" -> out = seriesList(acc, cat);
            case "get_vod_info" -> out = vodInfo(acc, r.q("vod_id"));
            case "get_series_info" -> out = seriesInfo(acc, r.q("series_id"));
            case "get_simple_data_table" -> out = epgTable(acc, r.q("stream_id"), false, 0);
            case "get_short_epg" -> out = epgTable(acc, r.q("stream_id"), true, r.qi("limit", 4));
            default -> out = new JsonArray();
        }
        StubServer.json(r.ex, out);
    }

    private JsonObject info(JsonObject acc) {
        long now = StubServer.now(), exp = now - StubServer.num(acc, "expired_days_ago", 1) * 86400L;
        JsonObject u = new JsonObject(), si = new JsonObject(), o = new JsonObject();
        u.addProperty("username", acc.get("username").getAsString());
        u.addProperty("password", acc.get("password").getAsString());
        u.addProperty("message", "");
        u.addProperty("auth", 1);
        u.addProperty("status", "Expired");
        u.addProperty("exp_date", String.valueOf(exp));
        u.addProperty("is_trial", "0");
        u.addProperty("active_cons", "0");
        u.addProperty("created_at", String.valueOf(now - StubServer.num(acc, "created_days_ago", 30) * 86400L));
        u.addProperty("max_connections", StubServer.str(acc, "max_connections", "1"));
        JsonArray f = new JsonArray();
        f.add("m3u8");
        f.add("ts");
        u.add("allowed_output_formats", f);
        java.net.URI b = java.net.URI.create(s.base);
        si.addProperty("url", b.getHost());
        si.addProperty("port", String.valueOf(b.getPort()));
        si.addProperty("https_port", "");
        si.addProperty("server_protocol", "http");
        si.addProperty("rtmp_port", "");
        si.addProperty("timezone", "UTC");
        si.addProperty("timestamp_now", now);
        si.addProperty("time_now", Epg.fmt(now, ZoneOffset.UTC));
        o.add("user_info", u);
        o.add("server_info", si);
        return o;
    }

    private JsonArray categories(JsonObject acc, String key) {
        JsonArray out = new JsonArray();
        for (JsonElement e : list(key)) {
            JsonObject c = e.getAsJsonObject();
            if (!allowed(acc, c.get("id").getAsString())) continue;
            JsonObject o = new JsonObject();
            o.addProperty("category_id", c.get("id").getAsString());
            o.addProperty("category_name", c.get("name").getAsString());
            o.addProperty("parent_id", 0);
            out.add(o);
        }
        return out;
    }

    private boolean adultCat(String cat) {
        for (JsonElement e : list("live_categories")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("id").getAsString().equals(cat)) return c.has("adult") && c.get("adult").getAsBoolean();
        }
        return false;
    }

    private JsonArray liveStreams(JsonObject acc, String cat) {
        JsonArray out = new JsonArray();
        for (JsonElement e : list("channels")) {
            JsonObject c = e.getAsJsonObject();
            String cc = c.get("cat").getAsString();
            if (!allowed(acc, cc) || (cat != null && !cat.isEmpty() && !cat.equals(cc))) continue;
            JsonObject o = new JsonObject();
            o.addProperty("num", c.get("num").getAsInt());
            o.addProperty("name", c.get("name").getAsString());
            o.addProperty("stream_type", "live");
            o.addProperty("stream_id", c.get("id").getAsInt());
            o.addProperty("stream_icon", s.img(StubServer.str(c, "icon", "")));
            o.addProperty("epg_channel_id", StubServer.str(c, "epg_id", ""));
            o.addProperty("added", String.valueOf(added(c)));
            o.addProperty("is_adult", adultCat(cc) ? "1" : "0");
            o.addProperty("category_id", cc);
            o.addProperty("custom_sid", "");
            o.addProperty("tv_archive", StubServer.num(c, "archive", 0) > 0 ? 1 : 0);
            o.addProperty("direct_source", "");
            o.addProperty("tv_archive_duration", StubServer.num(c, "archive", 0));
            out.add(o);
        }
        return out;
    }

    private JsonArray vodStreams(JsonObject acc, String cat) {
        JsonArray out = new JsonArray();
        int num = 0;
        for (JsonElement e : list("movies")) {
            JsonObject m = e.getAsJsonObject();
            String mc = m.get("cat").getAsString();
            if (!allowed(acc, mc) || (cat != null && !cat.isEmpty() && !cat.equals(mc))) continue;
            JsonObject o = new JsonObject();
            o.addProperty("num", ++num);
            o.addProperty("name", m.get("name").getAsString());
            o.addProperty("stream_type", "movie");
            o.addProperty("stream_id", m.get("id").getAsInt());
            o.addProperty("stream_icon", s.img(m.get("cover").getAsString()));
            o.addProperty("rating", String.valueOf(m.get("rating").getAsDouble()));
            o.addProperty("rating_5based", m.get("rating").getAsDouble() / 2);
            o.addProperty("added", String.valueOf(added(m)));
            o.addProperty("is_adult", "0");
            o.addProperty("category_id", mc);
            o.addProperty("container_extension", m.get("ext").getAsString());
            o.addProperty("tmdb_id", m.get("tmdb").getAsInt() == 0 ? "" : m.get("tmdb").getAsString());
            o.addProperty("custom_sid", "");
            o.addProperty("direct_source", "");
            out.add(o);
        }
        return out;
    }

    private JsonObject seriesItem(JsonObject x, int num) {
        JsonObject o = new JsonObject();
        o.addProperty("num", num);
        o.addProperty("name", x.get("name").getAsString());
        o.addProperty("series_id", x.get("id").getAsInt());
        o.addProperty("cover", s.img(x.get("cover").getAsString()));
        o.addProperty("plot", x.get("plot").getAsString());
        o.addProperty("cast", x.get("cast").getAsString());
        o.addProperty("director", x.get("director").getAsString());
        o.addProperty("genre", x.get("genre").getAsString());
        o.addProperty("releaseDate", x.get("year").getAsInt() + "-01-01");
        o.addProperty("last_modified", String.valueOf(added(x)));
        o.addProperty("rating", String.valueOf(x.get("rating").getAsDouble()));
        o.addProperty("rating_5based", x.get("rating").getAsDouble() / 2);
        JsonArray bd = new JsonArray();
        bd.add(s.img(x.get("backdrop").getAsString()));
        o.add("backdrop_path", bd);
        o.addProperty("youtube_trailer", "");
        o.addProperty("episode_run_time", String.valueOf(x.get("run").getAsInt()));
        o.addProperty("category_id", x.get("cat").getAsString());
        o.addProperty("tmdb", x.get("tmdb").getAsInt() == 0 ? "" : x.get("tmdb").getAsString());
        return o;
    }

    private JsonArray seriesList(JsonObject acc, String cat) {
        JsonArray out = new JsonArray();
        int num = 0;
        for (JsonElement e : list("series")) {
            JsonObject x = e.getAsJsonObject();
            String xc = x.get("cat").getAsString();
            if (!allowed(acc, xc) || (cat != null && !cat.isEmpty() && !cat.equals(xc))) continue;
            out.add(seriesItem(x, ++num));
        }
        return out;
    }

    private static long parseId(String v) {
        try { return Long.parseLong(v.trim()); } catch (Exception e) { return -1; }
    }

    private JsonElement vodInfo(JsonObject acc, String id) {
        JsonObject m = byId("movies", parseId(id));
        if (m == null || !allowed(acc, m.get("cat").getAsString())) {
            return StubServer.GSON.fromJson("{\"info\":[],\"movie_data\":[]}", JsonObject.class);   // as real panels answer
        }
        JsonObject info = new JsonObject(), md = new JsonObject(), o = new JsonObject();
        int secs = m.get("minutes").getAsInt() * 60;
        String tmdb = m.get("tmdb").getAsInt() == 0 ? "" : m.get("tmdb").getAsString();
        info.addProperty("tmdb_id", tmdb);
        info.addProperty("name", m.get("name").getAsString());
        info.addProperty("o_name", m.get("name").getAsString());
        info.addProperty("cover_big", s.img(m.get("cover").getAsString()));
        info.addProperty("movie_image", s.img(m.get("cover").getAsString()));
        info.addProperty("releasedate", m.get("year").getAsInt() + "-01-01");
        info.addProperty("episode_run_time", m.get("minutes").getAsInt());
        info.addProperty("youtube_trailer", "");
        info.addProperty("director", m.get("director").getAsString());
        info.addProperty("actors", m.get("cast").getAsString());
        info.addProperty("cast", m.get("cast").getAsString());
        info.addProperty("description", m.get("plot").getAsString());
        info.addProperty("plot", m.get("plot").getAsString());
        info.addProperty("genre", m.get("genre").getAsString());
        info.add("backdrop_path", new JsonArray());
        info.getAsJsonArray("backdrop_path").add(s.img(m.get("cover").getAsString()));
        info.addProperty("duration_secs", secs);
        info.addProperty("duration", String.format("%02d:%02d:00", secs / 3600, secs / 60 % 60));
        info.addProperty("rating", String.valueOf(m.get("rating").getAsDouble()));
        info.addProperty("added", String.valueOf(added(m)));
        info.addProperty("category_id", m.get("cat").getAsString());
        info.addProperty("container_extension", m.get("ext").getAsString());
        md.addProperty("stream_id", m.get("id").getAsInt());
        md.addProperty("name", m.get("name").getAsString());
        md.addProperty("added", String.valueOf(added(m)));
        md.addProperty("category_id", m.get("cat").getAsString());
        md.addProperty("container_extension", m.get("ext").getAsString());
        md.addProperty("tmdb_id", tmdb);
        md.addProperty("custom_sid", "");
        md.addProperty("direct_source", "");
        o.add("info", info);
        o.add("movie_data", md);
        return o;
    }

    private JsonElement seriesInfo(JsonObject acc, String id) {
        JsonObject x = byId("series", parseId(id));
        if (x == null || !allowed(acc, x.get("cat").getAsString())) {
            return StubServer.GSON.fromJson("{\"seasons\":[],\"info\":[],\"episodes\":[]}", JsonObject.class);
        }
        JsonObject o = new JsonObject(), eps = new JsonObject();
        JsonArray seasons = new JsonArray();
        JsonArray ss = x.getAsJsonArray("seasons");
        int sid = x.get("id").getAsInt();
        for (int si = 1; si <= ss.size(); si++) {
            JsonObject season = new JsonObject();
            season.addProperty("season_number", si);
            season.addProperty("name", "Season " + si);
            season.addProperty("episode_count", ss.get(si - 1).getAsJsonArray().size());
            season.addProperty("air_date", (x.get("year").getAsInt() + si - 1) + "-01-01");
            season.addProperty("cover", s.img(x.get("cover").getAsString()));
            season.addProperty("id", sid * 10 + si);
            seasons.add(season);
            JsonArray list = new JsonArray();
            for (int ei = 1; ei <= ss.get(si - 1).getAsJsonArray().size(); ei++) {
                JsonObject ep = episode(sid * 1000L + si * 100L + ei), e = new JsonObject(), info = new JsonObject();
                e.addProperty("id", String.valueOf(sid * 1000L + si * 100L + ei));
                e.addProperty("episode_num", ei);
                e.addProperty("title", x.get("name").getAsString() + " - S" + si + "E" + ei + " - " + ep.get("title").getAsString());
                e.addProperty("container_extension", "mp4");
                e.addProperty("season", si);
                e.addProperty("added", String.valueOf(added(x)));
                info.addProperty("duration_secs", ep.get("minutes").getAsInt() * 60);
                info.addProperty("duration", String.format("%02d:%02d:00", ep.get("minutes").getAsInt() / 60, ep.get("minutes").getAsInt() % 60));
                info.addProperty("movie_image", s.img(x.get("backdrop").getAsString()));
                info.addProperty("plot", "Season " + si + ", episode " + ei + " of " + x.get("name").getAsString() + ": " + ep.get("title").getAsString() + ".");
                info.addProperty("releasedate", (x.get("year").getAsInt() + si - 1) + "-" + String.format("%02d", Math.min(12, ei)) + "-01");
                info.addProperty("rating", String.valueOf(x.get("rating").getAsDouble()));
                info.addProperty("tmdb_id", "");
                e.add("info", info);
                list.add(e);
            }
            eps.add(String.valueOf(si), list);
        }
        JsonObject info = seriesItem(x, 1);
        info.remove("num");
        info.remove("series_id");
        o.add("seasons", seasons);
        o.add("info", info);
        o.add("episodes", eps);
        return o;
    }

    /** get_simple_data_table (a day either side of now) or get_short_epg (the next `limit` from now). */
    private JsonElement epgTable(JsonObject acc, String streamId, boolean shortEpg, int limit) {
        JsonObject ch = byId("channels", parseId(streamId)), o = new JsonObject();
        JsonArray out = new JsonArray();
        o.add("epg_listings", out);
        if (ch == null || !allowed(acc, ch.get("cat").getAsString())) return o;
        long now = StubServer.now();
        int archiveDays = StubServer.num(ch, "archive", 0);
        for (Epg.Prog p : epg.range(ch, shortEpg ? now : now - 86400, now + 86400)) {
            if (shortEpg && out.size() >= Math.max(1, Math.min(limit, 50))) break;
            JsonObject l = new JsonObject();
            l.addProperty("id", String.valueOf(p.id()));
            l.addProperty("epg_id", String.valueOf(p.ch()));
            l.addProperty("title", b64(p.title()));
            l.addProperty("lang", "en");
            l.addProperty("start", Epg.fmt(p.start(), ZoneOffset.UTC));
            l.addProperty("end", Epg.fmt(p.stop(), ZoneOffset.UTC));
            l.addProperty("stop", Epg.fmt(p.stop(), ZoneOffset.UTC));
            l.addProperty("description", b64(p.desc()));
            l.addProperty("channel_id", StubServer.str(ch, "epg_id", ""));
            l.addProperty("start_timestamp", String.valueOf(p.start()));
            l.addProperty("stop_timestamp", String.valueOf(p.stop()));
            if (!shortEpg) {
                l.addProperty("now_playing", p.live(now) ? 1 : 0);
                l.addProperty("has_archive", archiveDays > 0 && p.stop() <= now && p.start() >= now - archiveDays * 86400L ? 1 : 0);
            }
            out.add(l);
        }
        return o;
    }

    // ---- /live/U/P/ID.ext, /movie/U/P/ID.ext, /series/U/P/ID.ext, /timeshift/U/P/MIN/START/ID.ts --------

    void stream(StubServer.Req r) throws IOException {
        String[] seg = r.path.substring(1).split("/");
        boolean shift = seg[0].equals("timeshift");
        if (seg.length != (shift ? 6 : 4)) { StubServer.notFound(r.ex); return; }
        JsonObject acc = account(StubServer.dec(seg[1]), StubServer.dec(seg[2]));
        String file = seg[seg.length - 1];
        int dot = file.lastIndexOf('.');
        long id = parseId(dot < 0 ? file : file.substring(0, dot));
        String ext = dot < 0 ? "ts" : file.substring(dot + 1);
        if (acc == null) { StubServer.notFound(r.ex); return; }
        JsonObject item = switch (shift ? "live" : seg[0]) {
            case "live" -> byId("channels", id);
            case "movie" -> byId("movies", id);
            default -> { JsonObject e = episode(id); yield e == null ? null : e.getAsJsonObject("series"); }
        };
        if (item == null || !allowed(acc, item.get("cat").getAsString())) { StubServer.notFound(r.ex); return; }
        if (shift && StubServer.num(item, "archive", 0) == 0) { StubServer.notFound(r.ex); return; }
        if (seg[0].equals("live") && ext.equals("m3u8")) {
            StubServer.send(r.ex, 200, "application/vnd.apple.mpegurl", Media.m3u8(s.base + "/live/" + seg[1] + "/" + seg[2] + "/" + id + ".ts"));
        } else if (ext.equals("ts")) {
            StubServer.send(r.ex, 200, "video/mp2t", Media.ts());
        } else {
            StubServer.send(r.ex, 200, "video/mp4", Media.mp4());
        }
    }
}
