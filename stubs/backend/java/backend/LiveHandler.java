// Stand-in for the operator's TV API (stubs/backend): live TV. GET bouquet (the catalogue's channels,
// by channel number), GET schedule/now (per channel the programme on now and the next one), GET
// schedule (per channel the programmes that overlap from..until) and GET/POST favourites (the
// user's favourite channels). A programme belongs to its params.channelId; its times come from the
// clock (CatalogueHandler.asset).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class LiveHandler {

    private final BackendState state;
    private final TvApiHandler tvApi;
    private final CatalogueHandler catalogue;
    private final Map<String, Set<String>> favourites = new HashMap<>();

    LiveHandler(BackendState state, TvApiHandler tvApi, CatalogueHandler catalogue) {
        this.state = state;
        this.tvApi = tvApi;
        this.catalogue = catalogue;
    }

    synchronized boolean handle(HttpExchange exchange, String method, String path) throws IOException {
        if (path.equals("bouquet")) {
            TvApiHandler.requireMethod(method, "GET");
            tvApi.requireSession(exchange);
            JsonArray channels = new JsonArray();
            assetsOfType("Channel").stream()
                    .sorted(Comparator.comparingInt(c -> c.getAsJsonObject("params").get("lcn").getAsInt()))
                    .forEach(channels::add);
            JsonObject body = new JsonObject();
            body.add("channels", channels);
            Http.send(exchange, 200, body);
        } else if (path.equals("schedule/now") || path.equals("schedule")) {
            TvApiHandler.requireMethod(method, "GET");
            tvApi.requireSession(exchange);
            boolean now = path.equals("schedule/now");
            Instant from = now ? Instant.now() : Instant.parse(Http.queryValue(exchange, "from"));
            Instant until = now ? from : Instant.parse(Http.queryValue(exchange, "until"));
            JsonObject body = new JsonObject();
            for (String channelId : Http.queryValue(exchange, "channels").split(",")) {
                JsonArray programmes = new JsonArray();
                for (JsonObject p : programmes(channelId)) {
                    boolean overlaps = end(p).isAfter(from) && start(p).isBefore(until);
                    // On now: the programme that is on and the next one.
                    if (now ? end(p).isAfter(from) && programmes.size() < 2 : overlaps) {
                        programmes.add(p);
                    }
                }
                body.add(channelId, programmes);
            }
            Http.send(exchange, 200, body);
        } else if (path.equals("favourites")) {
            Set<String> list = favourites.computeIfAbsent(Http.string(tvApi.requireSession(exchange).user, "login"), k -> new LinkedHashSet<>());
            if (method.equals("POST")) {
                JsonObject update = Http.jsonObject(Http.readBody(exchange));
                Http.strings(update.get("assetsToRemove")).forEach(list::remove);
                Http.strings(update.get("assetsToAdd")).forEach(id -> list.add(Http.string(catalogue.asset(id), "id")));
            } else {
                TvApiHandler.requireMethod(method, "GET");
            }
            JsonArray ids = new JsonArray();
            list.forEach(ids::add);
            JsonObject body = new JsonObject();
            body.add("favourites", ids);
            Http.send(exchange, 200, body);
        } else {
            return false;
        }
        return true;
    }

    /** The programmes of a channel by start time. */
    private List<JsonObject> programmes(String channelId) {
        List<JsonObject> programmes = new ArrayList<>();
        for (JsonObject p : assetsOfType("EPG")) {
            if (channelId.equals(Http.string(p.getAsJsonObject("params"), "channelId"))) {
                programmes.add(p);
            }
        }
        programmes.sort(Comparator.comparing(LiveHandler::start));
        return programmes;
    }

    private List<JsonObject> assetsOfType(String type) {
        List<JsonObject> assets = new ArrayList<>();
        for (JsonElement a : state.catalogue().getAsJsonArray("assets")) {
            if (type.equals(Http.string(a.getAsJsonObject(), "type"))) {
                assets.add(catalogue.asset(Http.string(a.getAsJsonObject(), "id")));
            }
        }
        return assets;
    }

    private static Instant start(JsonObject programme) {
        return Instant.parse(Http.string(programme.getAsJsonObject("params"), "start"));
    }

    private static Instant end(JsonObject programme) {
        return Instant.parse(Http.string(programme.getAsJsonObject("params"), "end"));
    }

}
