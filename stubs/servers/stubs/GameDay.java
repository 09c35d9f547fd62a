// Stand-in for the Game Day sports source: GET /v1/sports/<sport>/fixtures?date=yyyy-MM-dd&tz=<zone>.
// Fixtures are generated for the asked date from data.json's per-sport templates (leagues, teams,
// kick-off slots; "now-50"-style slots only on today's date), so some are live, some finished and
// some still to come; scores follow the elapsed time. Not a real sports feed.
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import java.io.IOException;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Random;

final class GameDay {
    private final StubServer s;
    private final JsonObject sports;

    GameDay(StubServer s) {
        this.s = s;
        this.sports = s.data.getAsJsonObject("sports");
    }

    static String slug(String name) { return name.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-").replaceAll("^-|-$", ""); }

    boolean isTeamLogo(String file) {
        for (var sp : sports.entrySet())
            for (JsonElement l : sp.getValue().getAsJsonObject().getAsJsonArray("leagues"))
                for (JsonElement t : l.getAsJsonObject().getAsJsonArray("teams")) if ((slug(t.getAsString()) + ".png").equals(file)) return true;
        return false;
    }

    void handle(StubServer.Req r) throws IOException {
        String[] p = r.path.substring(1).split("/");   // v1, sports, <sport>, fixtures
        if (p.length != 4 || !p[3].equals("fixtures") || !sports.has(p[2])) { StubServer.json(r.ex, 404, "{\"error\":\"unknown sport\"}"); return; }
        ZoneId zone;
        LocalDate date;
        try {
            zone = ZoneId.of(r.q("tz", "UTC"));
            date = r.q("date") == null || r.q("date").isEmpty() ? LocalDate.now(zone) : LocalDate.parse(r.q("date"));
        } catch (Exception e) { StubServer.json(r.ex, 400, "{\"error\":\"bad date or tz\"}"); return; }
        JsonObject out = new JsonObject();
        out.add("fixtures", fixtures(p[2], sports.getAsJsonObject(p[2]), date, zone));
        StubServer.json(r.ex, out);
    }

    private JsonArray fixtures(String sport, JsonObject cfg, LocalDate date, ZoneId zone) {
        long now = StubServer.now();
        boolean today = date.equals(LocalDate.now(zone));
        int length = cfg.get("length").getAsInt(), max = cfg.get("max_score").getAsInt();
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement le : cfg.getAsJsonArray("leagues")) {
            JsonObject league = le.getAsJsonObject();
            List<String> teams = new ArrayList<>();
            league.getAsJsonArray("teams").forEach(t -> teams.add(t.getAsString()));
            Random rnd = new Random((sport + "/" + league.get("id").getAsString() + "/" + date).hashCode());
            List<String> pool = new ArrayList<>();
            int i = 0;
            for (JsonElement se : cfg.getAsJsonArray("slots")) {
                String slot = se.getAsString();
                long start;
                if (slot.startsWith("now")) {
                    if (!today) continue;
                    start = now / 60 * 60 + Integer.parseInt(slot.substring(3).replace("+", "")) * 60L;
                } else start = date.atTime(LocalTime.parse(slot)).atZone(zone).toEpochSecond();
                if (pool.size() < 2) { pool.clear(); pool.addAll(teams); }
                String home = pool.remove(rnd.nextInt(pool.size())), away = pool.remove(rnd.nextInt(pool.size()));
                int lo = max > 20 ? max * 2 / 3 : 0;
                int fh = lo + rnd.nextInt(max - lo + 1), fa = lo + rnd.nextInt(max - lo + 1);
                long elapsed = (now - start) / 60;
                String status;
                Integer hs = null, as = null;
                if (elapsed < 0) status = "NS";
                else if (elapsed >= length) { status = "FT"; hs = fh; as = fa; }
                else {
                    JsonArray ph = cfg.getAsJsonArray("phases");
                    status = ph == null ? "LIVE" : ph.get((int) Math.min(ph.size() - 1, elapsed * ph.size() / length)).getAsString();
                    hs = (int) (fh * elapsed / length);
                    as = (int) (fa * elapsed / length);
                }
                JsonObject f = new JsonObject(), lg = new JsonObject();
                f.addProperty("id", sport + "-" + league.get("id").getAsString() + "-" + date.toString().replace("-", "") + "-" + (i++));
                lg.addProperty("id", league.get("id").getAsString());
                lg.addProperty("name", league.get("name").getAsString());
                lg.addProperty("country", league.get("country").getAsString());
                lg.addProperty("logo", s.base + "/img/league/" + league.get("logo").getAsString());
                f.add("league", lg);
                f.add("home", team(home, hs));
                f.add("away", team(away, as));
                f.addProperty("start", start);
                f.addProperty("status", status);
                list.add(f);
            }
        }
        list.sort(Comparator.comparingLong(f -> f.get("start").getAsLong()));
        JsonArray out = new JsonArray();
        list.forEach(out::add);
        return out;
    }

    private JsonObject team(String name, Integer score) {
        JsonObject t = new JsonObject();
        t.addProperty("name", name);
        t.addProperty("logo", s.base + "/img/team/" + slug(name) + ".png");
        if (score == null) t.add("score", JsonNull.INSTANCE); else t.addProperty("score", score);
        return t;
    }
}
