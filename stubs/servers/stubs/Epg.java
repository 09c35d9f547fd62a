// Stand-in helper: programme guide for the stub IPTV panel and portal. Each channel's day (UTC) is
// built at request time from its programme template in data.json ("epg_templates"), so listings
// always surround the current time. Not a real EPG source.
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

final class Epg {
    static final DateTimeFormatter DT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** One programme; id = utcDay * 10000 + (channel id % 100) * 100 + index in the day. */
    record Prog(long id, int ch, long start, long stop, String title, String desc) {
        boolean live(long now) { return start <= now && now < stop; }
    }

    private final JsonObject templates;

    Epg(JsonObject data) { this.templates = data.getAsJsonObject("epg_templates"); }

    /** The programmes of channel ch that overlap [from, to), in order. */
    List<Prog> range(JsonObject ch, long from, long to) {
        List<Prog> out = new ArrayList<>();
        for (long day = Math.floorDiv(from, 86400); day <= Math.floorDiv(to - 1, 86400); day++) {
            for (Prog p : day(ch, day)) if (p.stop > from && p.start < to) out.add(p);
        }
        return out;
    }

    /** One UTC day of a channel: the template cycled from midnight, starting at a day-dependent item. */
    List<Prog> day(JsonObject ch, long day) {
        List<Prog> out = new ArrayList<>();
        JsonArray t = templates.getAsJsonArray(StubServer.str(ch, "epg", ""));
        if (t == null || t.size() == 0) return out;
        int id = ch.get("id").getAsInt();
        long start = day * 86400, end = start + 86400;
        int k = Math.floorMod(day + id, t.size());
        for (int i = 0; start < end && i < 99; i++, k = (k + 1) % t.size()) {
            JsonArray item = t.get(k).getAsJsonArray();
            long stop = Math.min(end, start + item.get(1).getAsLong() * 60);
            out.add(new Prog(day * 10000 + (id % 100) * 100 + i, id, start, stop, item.get(0).getAsString(), item.get(2).getAsString()));
            start = stop;
        }
        return out;
    }

    /** Finds a programme of channel ch by id, or null. */
    Prog find(JsonObject ch, long progId) {
        for (Prog p : day(ch, progId / 10000)) if (p.id == progId) return p;
        return null;
    }

    static String fmt(long epochSec, ZoneId zone) {
        return DT.format(Instant.ofEpochSecond(epochSec).atZone(zone));
    }
}
