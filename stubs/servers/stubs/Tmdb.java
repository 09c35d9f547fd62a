// Stand-in for the app's TMDB proxy (/v1/tmdb/...): TMDB v3 shapes for movie and TV details, images,
// credits, videos, seasons, episodes and title search, built from data.json ("tmdb"; seasons and
// episodes from the linked panel series). Image paths are served by StubServer at /t/p/<size>/<file>.
// Not TMDB.
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.io.IOException;
import java.util.Locale;

final class Tmdb {
    private final StubServer s;
    private final JsonObject t;

    Tmdb(StubServer s) {
        this.s = s;
        this.t = s.data.getAsJsonObject("tmdb");
    }

    void handle(StubServer.Req r, String path) throws IOException {
        String[] p = path.substring(1).split("/");
        JsonElement out = null;
        try {
            if (p[0].equals("search") && p.length == 2) out = search(r, p[1]);
            else if (p[0].equals("tv") && p.length == 3 && p[1].equals("episode")) out = episodeById(Long.parseLong(p[2]));
            else if ((p[0].equals("movie") || p[0].equals("tv")) && p.length >= 2) out = title(r, p);
        } catch (NumberFormatException e) { out = null; }
        if (out == null) {
            StubServer.json(r.ex, 404, "{\"success\":false,\"status_code\":34,\"status_message\":\"The resource you requested could not be found.\"}");
        } else StubServer.json(r.ex, out);
    }

    private JsonObject entry(String kind, String id) {
        JsonObject all = t.getAsJsonObject(kind);
        return all.has(id) ? all.getAsJsonObject(id) : null;
    }

    private JsonElement title(StubServer.Req r, String[] p) {
        boolean movie = p[0].equals("movie");
        long id = Long.parseLong(p[1]);
        JsonObject e = entry(p[0], String.valueOf(id));
        if (e == null) return null;
        if (p.length == 2) {
            JsonObject o = movie ? movieDetails(id, e) : tvDetails(id, e);
            for (String extra : r.q("append_to_response", "").split(",")) {
                if (extra.isBlank()) continue;
                JsonElement sub = part(id, e, movie, extra.trim());
                if (sub != null) o.add(extra.trim(), sub);
            }
            return o;
        }
        if (p.length == 3) return part(id, e, movie, p[2]);
        if (!movie && p[2].equals("season")) {
            int season = Integer.parseInt(p[3]);
            if (p.length == 4) return season(id, e, season);
            if (p.length == 6 && p[4].equals("episode")) return episode(id, e, season, Integer.parseInt(p[5]));
        }
        return null;
    }

    private JsonElement part(long id, JsonObject e, boolean movie, String what) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        switch (what) {
            case "images" -> {
                o.add("backdrops", images(e.getAsJsonArray("backdrops"), null));
                o.add("logos", images(e.getAsJsonArray("logos"), "en"));
                JsonArray poster = new JsonArray();
                poster.add(e.get("poster"));
                o.add("posters", images(poster, "en"));
            }
            case "credits" -> {
                JsonArray cast = new JsonArray();
                int i = 0;
                for (JsonElement c : e.getAsJsonArray("cast")) {
                    JsonArray a = c.getAsJsonArray();
                    JsonObject m = new JsonObject();
                    m.addProperty("id", Math.abs(a.get(0).getAsString().hashCode() % 1000000));
                    m.addProperty("name", a.get(0).getAsString());
                    m.addProperty("character", a.get(1).getAsString());
                    m.add("profile_path", a.get(2));
                    m.addProperty("order", i++);
                    m.addProperty("known_for_department", "Acting");
                    cast.add(m);
                }
                o.add("cast", cast);
                o.add("crew", new JsonArray());
            }
            case "videos" -> {
                JsonArray res = new JsonArray();
                for (JsonElement v : e.getAsJsonArray("videos")) {
                    JsonArray a = v.getAsJsonArray();
                    JsonObject m = new JsonObject();
                    m.addProperty("id", a.get(0).getAsString() + "-" + id);
                    m.addProperty("key", a.get(0).getAsString());
                    m.addProperty("name", a.get(1).getAsString());
                    m.addProperty("site", a.get(2).getAsString());
                    m.addProperty("type", a.get(3).getAsString());
                    m.addProperty("iso_639_1", "en");
                    m.addProperty("iso_3166_1", "US");
                    m.addProperty("official", true);
                    m.addProperty("size", 1080);
                    res.add(m);
                }
                o.add("results", res);
            }
            case "release_dates" -> {
                if (!movie) return null;
                o.remove("id");
                JsonObject us = new JsonObject(), rd = new JsonObject();
                rd.addProperty("certification", StubServer.str(e, "cert", ""));
                rd.addProperty("iso_639_1", "");
                rd.addProperty("note", "");
                rd.addProperty("release_date", e.get("date").getAsString() + "T00:00:00.000Z");
                rd.addProperty("type", 3);
                JsonArray rds = new JsonArray(), res = new JsonArray();
                rds.add(rd);
                us.addProperty("iso_3166_1", "US");
                us.add("release_dates", rds);
                res.add(us);
                o.add("results", res);
            }
            default -> { return null; }
        }
        return o;
    }

    private static JsonArray images(JsonArray paths, String lang) {
        JsonArray out = new JsonArray();
        if (paths == null) return out;
        for (JsonElement p : paths) {
            JsonObject i = new JsonObject();
            i.add("file_path", p);
            i.addProperty("iso_639_1", lang);
            i.addProperty("width", 1920);
            i.addProperty("height", 1080);
            i.addProperty("aspect_ratio", 1.778);
            i.addProperty("vote_average", 5.3);
            out.add(i);
        }
        return out;
    }

    private JsonArray genres(JsonObject e) {
        JsonArray out = new JsonArray();
        for (JsonElement g : e.getAsJsonArray("genres")) {
            JsonObject o = new JsonObject();
            o.addProperty("id", t.getAsJsonObject("genres").get(g.getAsString()).getAsInt());
            o.add("name", g);
            out.add(o);
        }
        return out;
    }

    private JsonObject common(long id, JsonObject e) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("overview", e.get("overview").getAsString());
        o.addProperty("vote_average", e.get("vote").getAsDouble());
        o.addProperty("vote_count", 100 + (int) (id % 900));
        o.add("genres", genres(e));
        o.add("poster_path", e.get("poster"));
        o.add("backdrop_path", e.getAsJsonArray("backdrops").size() > 0 ? e.getAsJsonArray("backdrops").get(0) : null);
        o.addProperty("original_language", "en");
        o.addProperty("status", "Released");
        return o;
    }

    private JsonObject movieDetails(long id, JsonObject e) {
        JsonObject o = common(id, e);
        o.addProperty("title", e.get("title").getAsString());
        o.addProperty("original_title", e.get("title").getAsString());
        o.addProperty("release_date", e.get("date").getAsString());
        o.addProperty("runtime", e.get("runtime").getAsInt());
        o.addProperty("tagline", "");
        return o;
    }

    /** The panel series a TV entry describes (its "series" id). */
    private JsonArray seasonsOf(JsonObject e) {
        JsonObject ser = s.xtream.byId("series", StubServer.num(e, "series", -1));
        return ser == null ? new JsonArray() : ser.getAsJsonArray("seasons");
    }

    private JsonObject tvDetails(long id, JsonObject e) {
        JsonObject o = common(id, e);
        o.addProperty("name", e.get("name").getAsString());
        o.addProperty("original_name", e.get("name").getAsString());
        o.addProperty("first_air_date", e.get("date").getAsString());
        JsonArray seasons = seasonsOf(e), list = new JsonArray();
        int eps = 0;
        for (int i = 1; i <= seasons.size(); i++) {
            int n = seasons.get(i - 1).getAsJsonArray().size();
            eps += n;
            JsonObject ss = new JsonObject();
            ss.addProperty("id", id * 10 + i);
            ss.addProperty("season_number", i);
            ss.addProperty("name", "Season " + i);
            ss.addProperty("episode_count", n);
            ss.addProperty("air_date", airDate(e, i, 1));
            ss.add("poster_path", e.get("poster"));
            list.add(ss);
        }
        o.addProperty("number_of_seasons", seasons.size());
        o.addProperty("number_of_episodes", eps);
        o.add("seasons", list);
        return o;
    }

    private static String airDate(JsonObject e, int season, int ep) {
        int year = Integer.parseInt(e.get("date").getAsString().substring(0, 4)) + season - 1;
        return String.format("%d-%02d-%02d", year, 1 + (ep - 1) / 4, 1 + ((ep - 1) % 4) * 7);
    }

    private JsonObject season(long id, JsonObject e, int season) {
        JsonArray seasons = seasonsOf(e);
        if (season < 1 || season > seasons.size()) return null;
        JsonObject o = new JsonObject();
        JsonArray eps = new JsonArray();
        for (int i = 1; i <= seasons.get(season - 1).getAsJsonArray().size(); i++) eps.add(episode(id, e, season, i));
        o.addProperty("_id", "s" + id + "_" + season);
        o.addProperty("id", id * 10 + season);
        o.addProperty("season_number", season);
        o.addProperty("name", "Season " + season);
        o.addProperty("air_date", airDate(e, season, 1));
        o.addProperty("overview", "");
        o.add("poster_path", e.get("poster"));
        o.add("episodes", eps);
        return o;
    }

    private JsonObject episode(long id, JsonObject e, int season, int ep) {
        JsonArray seasons = seasonsOf(e);
        if (season < 1 || season > seasons.size() || ep < 1 || ep > seasons.get(season - 1).getAsJsonArray().size()) return null;
        JsonArray a = seasons.get(season - 1).getAsJsonArray().get(ep - 1).getAsJsonArray();
        JsonObject o = new JsonObject();
        o.addProperty("id", id * 1000 + season * 100 + ep);
        o.addProperty("show_id", id);
        o.addProperty("season_number", season);
        o.addProperty("episode_number", ep);
        o.addProperty("name", a.get(0).getAsString());
        o.addProperty("overview", "Episode " + ep + " of season " + season + " of " + e.get("name").getAsString() + ".");
        o.addProperty("runtime", a.get(1).getAsInt());
        JsonArray bd = e.getAsJsonArray("backdrops");
        o.add("still_path", bd.size() > 0 ? bd.get((ep - 1) % bd.size()) : null);
        o.addProperty("air_date", airDate(e, season, ep));
        o.addProperty("vote_average", e.get("vote").getAsDouble());
        return o;
    }

    private JsonObject episodeById(long epId) {
        long show = epId / 1000;
        JsonObject e = entry("tv", String.valueOf(show));
        return e == null ? null : episode(show, e, (int) (epId % 1000 / 100), (int) (epId % 100));
    }

    private JsonObject search(StubServer.Req r, String kind) {
        if (!kind.equals("movie") && !kind.equals("tv")) return null;
        boolean movie = kind.equals("movie");
        String q = r.q("query", "").trim().toLowerCase(Locale.ROOT);
        String year = movie ? r.q("year", r.q("primary_release_year", "")) : r.q("first_air_date_year", "");
        JsonArray res = new JsonArray();
        for (var en : t.getAsJsonObject(kind).entrySet()) {
            JsonObject e = en.getValue().getAsJsonObject();
            String name = e.get(movie ? "title" : "name").getAsString();
            if (q.isEmpty() || !name.toLowerCase(Locale.ROOT).contains(q)) continue;
            if (!year.isEmpty() && !e.get("date").getAsString().startsWith(year)) continue;
            long id = Long.parseLong(en.getKey());
            JsonObject o = common(id, e), hit = new JsonObject();
            hit.addProperty("id", id);
            hit.addProperty(movie ? "title" : "name", name);
            hit.addProperty(movie ? "original_title" : "original_name", name);
            hit.addProperty(movie ? "release_date" : "first_air_date", e.get("date").getAsString());
            for (String k : new String[] {"overview", "vote_average", "poster_path", "backdrop_path", "original_language"}) hit.add(k, o.get(k));
            JsonArray ids = new JsonArray();
            for (JsonElement g : o.getAsJsonArray("genres")) ids.add(g.getAsJsonObject().get("id"));
            hit.add("genre_ids", ids);
            res.add(hit);
        }
        JsonObject out = new JsonObject();
        out.addProperty("page", 1);
        out.add("results", res);
        out.addProperty("total_pages", 1);
        out.addProperty("total_results", res.size());
        return out;
    }
}
