// Stand-in for a Stalker/MAG middleware portal at <root>/portal.php and <root>/c/load.php: handshake
// token bound to the MAC cookie (UDONTHAVEACCESS otherwise), profile and account info (expired),
// genres/categories, paged channel/VOD/series lists with search, favourites per MAC, short EPG, EPG
// week and day tables, create_link, and the /play/ links it hands out. Serves the panel's catalogue
// from data.json. Not a real portal.
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.io.IOException;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HexFormat;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Portal {
    static final int PAGE = 14, EPG_PAGE = 10;
    private static final SecureRandom RND = new SecureRandom();

    private final StubServer s;
    private final Xtream x;
    private final JsonObject cfg;
    private final Map<String, String> tokens = new ConcurrentHashMap<>();           // token -> MAC
    private final Map<String, Set<Integer>> favs = new ConcurrentHashMap<>();       // MAC + "/" + type -> ids

    Portal(StubServer s) {
        this.s = s;
        this.x = s.xtream;
        this.cfg = s.data.getAsJsonObject("portal");
    }

    /** MACs the portal serves: devices given a portal playlist by the backend, plus data.json's portal.macs. */
    private boolean authorised(String mac) {
        if (mac.isEmpty()) return false;
        for (JsonElement e : cfg.getAsJsonArray("macs")) if (Backend.mac(e.getAsString()).equals(mac)) return true;
        return s.backend.macsWithPlaylistType("portal").contains(mac);
    }

    private static JsonObject js(Object v) {
        JsonObject o = new JsonObject();
        o.add("js", v instanceof JsonElement ? (JsonElement) v : StubServer.GSON.toJsonTree(v));
        return o;
    }

    void handle(StubServer.Req r) throws IOException {
        String type = r.q("type", ""), action = r.q("action", "");
        String mac = Backend.mac(r.cookie("mac"));
        ZoneId zone;
        try { zone = ZoneId.of(r.cookie("timezone") != null ? r.cookie("timezone") : StubServer.str(cfg, "timezone", "UTC")); }
        catch (Exception e) { zone = ZoneId.of("UTC"); }
        if (type.equals("stb") && action.equals("handshake")) {
            if (!authorised(mac)) { StubServer.json(r.ex, js(Map.of("error", "MAC address not registered on this portal"))); return; }
            String token = HexFormat.of().formatHex(RND.generateSeed(16)).toUpperCase(Locale.ROOT);
            tokens.put(token, mac);
            r.ex.getResponseHeaders().add("Set-Cookie", "PHPSESSID=" + token.substring(0, 16).toLowerCase(Locale.ROOT) + "; path=/");
            StubServer.json(r.ex, js(Map.of("token", token, "random", token.substring(16))));
            return;
        }
        String auth = r.header("Authorization");
        String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : "";
        if (!mac.equals(tokens.get(token)) || !authorised(mac)) { StubServer.text(r.ex, 200, "UDONTHAVEACCESS"); return; }
        JsonElement out = switch (type + "/" + action) {
            case "stb/get_profile" -> profile(mac, zone);
            case "account_info/get_main_info" -> mainInfo(mac, zone);
            case "itv/get_genres" -> categories("live_categories", "All channels");
            case "itv/get_ordered_list" -> page(channels(r, mac), r.qi("p", 1), PAGE);
            case "itv/get_all_channels" -> page(channels(r, mac), 1, Integer.MAX_VALUE);
            case "itv/get_all_fav_channels" -> page(channelsFav(mac), 1, Integer.MAX_VALUE);
            case "itv/get_fav_ids" -> StubServer.GSON.toJsonTree(fav(mac, "itv"));
            case "itv/set_fav" -> setFavChannels(mac, r.q("fav_ch", ""));
            case "itv/create_link" -> liveLink(token, r.q("cmd", ""));
            case "itv/get_short_epg" -> shortEpg(r, zone);
            case "epg/get_week" -> week(zone);
            case "epg/get_simple_data_table" -> epgDay(r, zone);
            case "tv_archive/create_link" -> archiveLink(token, r.q("cmd", ""));
            case "vod/get_categories" -> categories("vod_categories", "All");
            case "series/get_categories" -> categories("series_categories", "All");
            case "vod/get_ordered_list" -> page(movies(r, mac), r.qi("p", 1), PAGE);
            case "series/get_ordered_list" -> seriesList(r, mac);
            case "vod/set_fav", "series/set_fav" -> toggleFav(mac, type, r.q("video_id", ""), true);
            case "vod/del_fav", "series/del_fav" -> toggleFav(mac, type, r.q("video_id", ""), false);
            case "vod/create_link", "series/create_link" -> vodLink(token, r.q("cmd", ""), r.qi("series", 0));
            default -> new JsonArray();
        };
        StubServer.json(r.ex, js(out));
    }

    private String expiry(ZoneId zone) {
        return Epg.fmt(StubServer.now() - StubServer.num(cfg, "expired_days_ago", 1) * 86400L, zone);
    }

    private JsonObject profile(String mac, ZoneId zone) {
        JsonObject o = new JsonObject();
        o.addProperty("id", Math.abs(mac.hashCode() % 100000));
        o.addProperty("name", "STB " + mac.substring(9));
        o.addProperty("login", "");
        o.addProperty("mac", mac);
        o.addProperty("status", 0);
        o.addProperty("expire_billing_date", expiry(zone));
        o.addProperty("tariff_plan", StubServer.str(cfg, "tariff", "Basic"));
        o.addProperty("stb_type", "MAG254");
        o.addProperty("locale", "en_GB.utf8");
        o.addProperty("timezone", zone.getId());
        o.addProperty("watchdog_timeout", 300);
        return o;
    }

    private JsonObject mainInfo(String mac, ZoneId zone) {
        JsonObject o = new JsonObject();
        o.addProperty("mac", mac);
        o.addProperty("phone", "");
        o.addProperty("expire_date", expiry(zone));
        o.addProperty("end_date", expiry(zone));
        o.addProperty("tariff_plan", StubServer.str(cfg, "tariff", "Basic"));
        o.addProperty("active_cons", "0");
        o.addProperty("max_connections", "1");
        return o;
    }

    private JsonArray categories(String key, String allTitle) {
        JsonArray out = new JsonArray();
        JsonObject all = new JsonObject();
        all.addProperty("id", "*");
        all.addProperty("title", allTitle);
        all.addProperty("alias", allTitle.toLowerCase(Locale.ROOT));
        all.addProperty("censored", 0);
        out.add(all);
        for (JsonElement e : x.list(key)) {
            JsonObject c = e.getAsJsonObject(), o = new JsonObject();
            o.addProperty("id", c.get("id").getAsString());
            o.addProperty("title", c.get("name").getAsString());
            o.addProperty("alias", c.get("name").getAsString().toLowerCase(Locale.ROOT));
            o.addProperty("censored", censored(c.get("id").getAsString()));
            out.add(o);
        }
        return out;
    }

    private int censored(String cat) {
        for (JsonElement e : x.list("live_categories")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("id").getAsString().equals(cat) && c.has("adult") && c.get("adult").getAsBoolean()) return 1;
        }
        return 0;
    }

    private static JsonObject page(List<JsonObject> items, int p, int per) {
        int pages = Math.max(1, (items.size() + per - 1) / Math.max(1, per));
        p = Math.min(Math.max(p, 1), pages);
        JsonObject o = new JsonObject();
        o.addProperty("total_items", items.size());
        o.addProperty("max_page_items", per == Integer.MAX_VALUE ? items.size() : per);
        o.addProperty("selected_item", 0);
        o.addProperty("cur_page", p);
        JsonArray d = new JsonArray();
        for (int i = (int) Math.min((long) (p - 1) * per, items.size()); i < items.size() && d.size() < per; i++) d.add(items.get(i));
        o.add("data", d);
        return o;
    }

    private static boolean matches(String q, String... texts) {
        if (q == null || q.isBlank()) return true;
        for (String t : texts) if (t.toLowerCase(Locale.ROOT).contains(q.trim().toLowerCase(Locale.ROOT))) return true;
        return false;
    }

    private static boolean inCat(String want, String cat) { return want == null || want.isEmpty() || want.equals("*") || want.equals(cat); }

    // ---- live -------------------------------------------------------------------------------

    private JsonObject channelItem(JsonObject c, String mac) {
        JsonObject o = new JsonObject();
        int id = c.get("id").getAsInt();
        o.addProperty("id", String.valueOf(id));
        o.addProperty("name", c.get("name").getAsString());
        o.addProperty("number", String.valueOf(c.get("num").getAsInt()));
        o.addProperty("cmd", "ffmpeg http://localhost/ch/" + id + "_");
        o.addProperty("logo", s.img(StubServer.str(c, "icon", "")));
        o.addProperty("tv_genre_id", c.get("cat").getAsString());
        o.addProperty("xmltv_id", StubServer.str(c, "epg_id", ""));
        o.addProperty("fav", fav(mac, "itv").contains(id) ? 1 : 0);
        o.addProperty("censored", censored(c.get("cat").getAsString()));
        o.addProperty("archive", StubServer.num(c, "archive", 0) > 0 ? 1 : 0);
        o.addProperty("tv_archive_duration", StubServer.num(c, "archive", 0) * 24);
        return o;
    }

    private List<JsonObject> channels(StubServer.Req r, String mac) {
        String genre = r.q("genre"), q = r.q("search");
        boolean favOnly = "1".equals(r.q("fav"));
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : x.list("channels")) {
            JsonObject c = e.getAsJsonObject();
            if (!inCat(genre, c.get("cat").getAsString()) || !matches(q, c.get("name").getAsString())) continue;
            if (favOnly && !fav(mac, "itv").contains(c.get("id").getAsInt())) continue;
            out.add(channelItem(c, mac));
        }
        if ("name".equals(r.q("sortby"))) out.sort(Comparator.comparing(o -> o.get("name").getAsString()));
        return out;
    }

    private List<JsonObject> channelsFav(String mac) {
        List<JsonObject> out = new ArrayList<>();
        for (int id : fav(mac, "itv")) {
            JsonObject c = x.byId("channels", id);
            if (c != null) out.add(channelItem(c, mac));
        }
        return out;
    }

    private Set<Integer> fav(String mac, String type) {
        return favs.computeIfAbsent(mac + "/" + type, k -> java.util.Collections.synchronizedSet(new LinkedHashSet<>()));
    }

    private JsonElement setFavChannels(String mac, String list) {
        Set<Integer> f = fav(mac, "itv");
        synchronized (f) {
            f.clear();
            for (String id : list.split(",")) {
                try { if (x.byId("channels", Integer.parseInt(id.trim())) != null) f.add(Integer.parseInt(id.trim())); } catch (NumberFormatException ignored) { }
            }
        }
        return StubServer.GSON.toJsonTree(true);
    }

    private JsonElement toggleFav(String mac, String type, String videoId, boolean add) {
        int id;
        try { id = Integer.parseInt(videoId.split(":")[0].trim()); } catch (Exception e) { return StubServer.GSON.toJsonTree(false); }
        if (x.byId(type.equals("vod") ? "movies" : "series", id) == null) return StubServer.GSON.toJsonTree(false);
        if (add) fav(mac, type).add(id); else fav(mac, type).remove(id);
        return StubServer.GSON.toJsonTree(true);
    }

    private static final Pattern CH = Pattern.compile("/ch/(\\d+)"), TAIL = Pattern.compile("/(\\d+)(?:\\.\\w+)?$");

    private JsonObject liveLink(String token, String cmd) {
        Matcher m = CH.matcher(cmd);
        if (!m.find() && !(m = TAIL.matcher(cmd.trim())).find()) m = null;
        JsonObject c = m != null ? x.byId("channels", Long.parseLong(m.group(1))) : null;
        JsonObject o = new JsonObject();
        o.addProperty("id", c == null ? "" : c.get("id").getAsString());
        o.addProperty("cmd", c == null ? "" : "ffmpeg " + s.base + "/play/live/" + token + "/" + c.get("id").getAsInt() + ".ts");
        o.addProperty("error", c == null ? "nothing_to_play" : "");
        return o;
    }

    // ---- EPG ---------------------------------------------------------------------------------

    private JsonObject prog(Epg.Prog p, JsonObject ch, ZoneId zone, long now) {
        JsonObject o = new JsonObject();
        DateTimeFormatter hm = DateTimeFormatter.ofPattern("HH:mm");
        o.addProperty("id", String.valueOf(p.id()));
        o.addProperty("ch_id", String.valueOf(p.ch()));
        o.addProperty("name", p.title());
        o.addProperty("descr", p.desc());
        o.addProperty("time", Epg.fmt(p.start(), zone));
        o.addProperty("time_to", Epg.fmt(p.stop(), zone));
        o.addProperty("t_time", hm.format(Instant.ofEpochSecond(p.start()).atZone(zone)));
        o.addProperty("t_time_to", hm.format(Instant.ofEpochSecond(p.stop()).atZone(zone)));
        o.addProperty("start_timestamp", p.start());
        o.addProperty("stop_timestamp", p.stop());
        o.addProperty("duration", p.stop() - p.start());
        o.addProperty("mark_archive", archived(ch, p, now) ? 1 : 0);
        return o;
    }

    private static boolean archived(JsonObject ch, Epg.Prog p, long now) {
        int days = StubServer.num(ch, "archive", 0);
        return days > 0 && p.stop() <= now && p.start() >= now - days * 86400L;
    }

    private JsonArray shortEpg(StubServer.Req r, ZoneId zone) {
        JsonArray out = new JsonArray();
        JsonObject ch = x.byId("channels", r.qi("ch_id", -1));
        if (ch == null) return out;
        long now = StubServer.now();
        int size = Math.max(1, Math.min(r.qi("size", 10), 50));
        for (Epg.Prog p : x.epg.range(ch, now, now + 2 * 86400)) {
            if (out.size() >= size) break;
            out.add(prog(p, ch, zone, now));
        }
        return out;
    }

    private JsonArray week(ZoneId zone) {
        JsonArray out = new JsonArray();
        LocalDate today = LocalDate.now(zone);
        for (int d = -3; d <= 3; d++) {
            LocalDate day = today.plusDays(d);
            JsonObject o = new JsonObject();
            o.addProperty("f_human", day.format(DateTimeFormatter.ofPattern("EEE d MMM", Locale.US)));
            o.addProperty("f_mysql", day.toString());
            o.addProperty("today", d == 0 ? 1 : 0);
            out.add(o);
        }
        return out;
    }

    private JsonObject epgDay(StubServer.Req r, ZoneId zone) {
        JsonObject ch = x.byId("channels", r.qi("ch_id", -1));
        LocalDate day;
        try { day = LocalDate.parse(r.q("date", LocalDate.now(zone).toString())); } catch (Exception e) { day = LocalDate.now(zone); }
        List<JsonObject> items = new ArrayList<>();
        long now = StubServer.now();
        int current = -1;
        if (ch != null) {
            long from = day.atStartOfDay(zone).toEpochSecond(), to = day.plusDays(1).atStartOfDay(zone).toEpochSecond();
            for (Epg.Prog p : x.epg.range(ch, from, to)) {
                if (p.live(now)) current = items.size();
                items.add(prog(p, ch, zone, now));
            }
        }
        int p = r.qi("p", 0);
        if (p < 1) p = current >= 0 ? current / EPG_PAGE + 1 : 1;
        JsonObject o = page(items, p, EPG_PAGE);
        if (current >= 0 && current / EPG_PAGE + 1 == o.get("cur_page").getAsInt()) o.addProperty("selected_item", current % EPG_PAGE + 1);
        return o;
    }

    private static final Pattern ARCHIVE = Pattern.compile("/media/(\\d+)_(\\d+)\\.");

    private JsonObject archiveLink(String token, String cmd) {
        Matcher m = ARCHIVE.matcher(cmd);
        JsonObject o = new JsonObject(), ch = null;
        Epg.Prog p = null;
        if (m.find() && (ch = x.byId("channels", Long.parseLong(m.group(2)))) != null) p = x.epg.find(ch, Long.parseLong(m.group(1)));
        boolean ok = p != null && archived(ch, p, StubServer.now());
        o.addProperty("cmd", ok ? "ffmpeg " + s.base + "/play/archive/" + token + "/" + p.ch() + "_" + p.id() + ".ts" : "");
        o.addProperty("error", ok ? "" : "nothing_to_play");
        return o;
    }

    // ---- VOD and series ----------------------------------------------------------------------

    private JsonObject videoItem(JsonObject v, String mac, boolean series) {
        JsonObject o = new JsonObject();
        int id = v.get("id").getAsInt();
        long added = StubServer.now() - StubServer.num(v, "age", 0) * 86400L;
        o.addProperty("id", String.valueOf(id));
        o.addProperty("name", v.get("name").getAsString());
        o.addProperty("o_name", v.get("name").getAsString());
        o.addProperty("description", v.get("plot").getAsString());
        o.addProperty("screenshot_uri", s.img(v.get("cover").getAsString()));
        o.addProperty("cmd", series ? "" : "ffmpeg /media/file_" + id + ".mpg");
        o.addProperty("rating_imdb", String.valueOf(v.get("rating").getAsDouble()));
        o.addProperty("year", String.valueOf(v.get("year").getAsInt()));
        o.addProperty("director", v.get("director").getAsString());
        o.addProperty("actors", v.get("cast").getAsString());
        o.addProperty("genres_str", v.get("genre").getAsString());
        o.addProperty("time", series ? v.get("run").getAsInt() : v.get("minutes").getAsInt());
        o.addProperty("category_id", v.get("cat").getAsString());
        o.addProperty("fav", fav(mac, series ? "series" : "vod").contains(id) ? 1 : 0);
        o.addProperty("is_series", series ? 1 : 0);
        o.addProperty("added", Epg.fmt(added, ZoneId.of("UTC")));
        return o;
    }

    private List<JsonObject> videos(StubServer.Req r, String mac, boolean series) {
        String cat = r.q("category"), q = r.q("search");
        boolean favOnly = "1".equals(r.q("fav"));
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : x.list(series ? "series" : "movies")) {
            JsonObject v = e.getAsJsonObject();
            if (!inCat(cat, v.get("cat").getAsString()) || !matches(q, v.get("name").getAsString(), v.get("cast").getAsString())) continue;
            if (favOnly && !fav(mac, series ? "series" : "vod").contains(v.get("id").getAsInt())) continue;
            out.add(videoItem(v, mac, series));
        }
        String sort = r.q("sortby", "");
        if (sort.equals("added")) out.sort(Comparator.comparing((JsonObject o) -> o.get("added").getAsString()).reversed());
        else if (sort.equals("name")) out.sort(Comparator.comparing(o -> o.get("name").getAsString()));
        else if (sort.equals("rating")) out.sort(Comparator.comparing((JsonObject o) -> Double.parseDouble(o.get("rating_imdb").getAsString())).reversed());
        return out;
    }

    private List<JsonObject> movies(StubServer.Req r, String mac) { return videos(r, mac, false); }

    private static int part(String v, int idx) {
        if (v == null) return 0;
        String[] p = v.split(":");
        try { return idx < p.length ? Integer.parseInt(p[idx].trim()) : 0; } catch (NumberFormatException e) { return 0; }
    }

    /** Without movie_id: the series. With movie_id: its seasons; with season_id too: that season's episodes; with episode_id: one episode. */
    private JsonObject seriesList(StubServer.Req r, String mac) {
        if (r.q("movie_id") == null || r.q("movie_id").isEmpty()) return page(videos(r, mac, true), r.qi("p", 1), PAGE);
        int sid = part(r.q("movie_id"), 0);
        String seasonArg = r.q("season_id");
        int season = seasonArg != null && seasonArg.contains(":") ? part(seasonArg, 1) : part(seasonArg, 0);
        if (season == 0) season = part(r.q("movie_id"), 1);
        int episode = part(r.q("episode_id"), r.q("episode_id") != null && r.q("episode_id").split(":").length == 3 ? 2 : 0);
        JsonObject ser = x.byId("series", sid);
        List<JsonObject> out = new ArrayList<>();
        if (ser != null) {
            JsonArray seasons = ser.getAsJsonArray("seasons");
            String cover = s.img(ser.get("cover").getAsString());
            for (int si = 1; si <= seasons.size(); si++) {
                if (season != 0 && si != season) continue;
                JsonArray eps = seasons.get(si - 1).getAsJsonArray();
                if (season == 0) {
                    JsonObject o = new JsonObject(), nums = new JsonObject();
                    JsonArray list = new JsonArray();
                    for (int e = 1; e <= eps.size(); e++) list.add(e);
                    o.addProperty("id", sid + ":" + si);
                    o.addProperty("name", "Season " + si);
                    o.add("series", list);
                    // the season's cmd is Base64 JSON; the app adds "episode" and sends it to create_link
                    o.addProperty("cmd", java.util.Base64.getEncoder().encodeToString(("{\"type\":\"series\",\"series_id\":" + sid + ",\"season_num\":" + si + "}").getBytes(java.nio.charset.StandardCharsets.UTF_8)));
                    o.addProperty("screenshot_uri", cover);
                    o.addProperty("is_season", 1);
                    // the series' TMDB id, as the app reads a season entry ("0": none)
                    o.addProperty("tmdb_id", String.valueOf(ser.get("tmdb").getAsInt()));
                    out.add(o);
                    continue;
                }
                for (int e = 1; e <= eps.size(); e++) {
                    if (episode != 0 && e != episode) continue;
                    long epId = sid * 1000L + si * 100L + e;
                    JsonArray ep = eps.get(e - 1).getAsJsonArray();
                    JsonObject o = new JsonObject();
                    o.addProperty("id", sid + ":" + si + ":" + e);
                    o.addProperty("name", "Episode " + e + ": " + ep.get(0).getAsString());
                    o.addProperty("series_number", e);
                    o.addProperty("time", ep.get(1).getAsInt());
                    o.addProperty("cmd", "ffmpeg /media/episode_" + epId + ".mpg");
                    o.addProperty("screenshot_uri", cover);
                    o.addProperty("is_episode", 1);
                    out.add(o);
                }
            }
        }
        return page(out, r.qi("p", 1), PAGE);
    }

    private static final Pattern FILE = Pattern.compile("/media/file_(\\d+)\\."), SEASON = Pattern.compile("/media/series_(\\d+)_(\\d+)\\."),
        EPISODE = Pattern.compile("/media/episode_(\\d+)\\.");

    private JsonObject vodLink(String token, String cmd, int seriesEp) {
        String url = null;
        Matcher m;
        if ((m = FILE.matcher(cmd)).find()) {
            JsonObject mv = x.byId("movies", Long.parseLong(m.group(1)));
            if (mv != null) url = s.base + "/play/movie/" + token + "/" + mv.get("id").getAsInt() + "." + mv.get("ext").getAsString();
        } else {
            long ep = -1;
            JsonObject j = null;
            try { j = com.google.gson.JsonParser.parseString(new String(java.util.Base64.getDecoder().decode(cmd.trim()), java.nio.charset.StandardCharsets.UTF_8)).getAsJsonObject(); } catch (Exception ignored) { }
            if (j != null && j.has("series_id") && j.has("season_num")) {
                int e = j.has("episode") ? j.get("episode").getAsInt() : seriesEp;
                if (e > 0) ep = j.get("series_id").getAsLong() * 1000 + j.get("season_num").getAsLong() * 100 + e;
            } else if ((m = SEASON.matcher(cmd)).find() && seriesEp > 0) ep = Long.parseLong(m.group(1)) * 1000 + Long.parseLong(m.group(2)) * 100 + seriesEp;
            else if ((m = EPISODE.matcher(cmd)).find()) ep = Long.parseLong(m.group(1));
            if (ep > 0 && x.episode(ep) != null) url = s.base + "/play/series/" + token + "/" + ep + ".mp4";
        }
        JsonObject o = new JsonObject();
        o.addProperty("cmd", url == null ? "" : "ffmpeg " + url);
        o.addProperty("error", url == null ? "nothing_to_play" : "");
        return o;
    }

    // ---- /play/<live|movie|series|archive>/<token>/<file> -----------------------------------------

    void play(StubServer.Req r) throws IOException {
        String[] seg = r.path.substring(1).split("/");
        if (seg.length != 4 || !tokens.containsKey(seg[2])) { StubServer.notFound(r.ex); return; }
        String file = seg[3], stem = file.contains(".") ? file.substring(0, file.lastIndexOf('.')) : file;
        boolean ok;
        try {
            ok = switch (seg[1]) {
                case "live" -> x.byId("channels", Long.parseLong(stem)) != null;
                case "movie" -> x.byId("movies", Long.parseLong(stem)) != null;
                case "series" -> x.episode(Long.parseLong(stem)) != null;
                case "archive" -> {
                    String[] a = stem.split("_");
                    JsonObject ch = x.byId("channels", Long.parseLong(a[0]));
                    Epg.Prog p = ch == null ? null : x.epg.find(ch, Long.parseLong(a[1]));
                    yield p != null && archived(ch, p, StubServer.now());
                }
                default -> false;
            };
        } catch (RuntimeException e) { ok = false; }
        if (!ok) { StubServer.notFound(r.ex); return; }
        if (file.endsWith(".ts")) StubServer.send(r.ex, 200, "video/mp2t", Media.ts());
        else StubServer.send(r.ex, 200, "video/mp4", Media.mp4());
    }
}
