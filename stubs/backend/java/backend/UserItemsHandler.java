// Stand-in for the operator's TV API (stubs/backend): what a user keeps of the catalogue while the
// server runs. The watchlist (GET/POST bookmarks), reminders of programmes (POST assets/{id}/remind,
// GET reminders, POST reminders deletes) and network recordings (POST assets/{id}/record, of the
// programme or of its whole series; GET recordings; POST recordings deletes recordings and series;
// DELETE recordings/scheduledSeries/{id} stops recording a series). Only programmes can be recorded
// or reminded of, and only before they end. Stop markers (GET/POST markers, GET/PUT markers/{id}):
// where the user stopped watching each asset, and per series the last episode watched, from which
// GET assets/{id}/next_episode answers the series' episode to play: the first unwatched one after the
// last watched one, else the first. A change
// of reminders, recordings or markers goes out on the message queue to the user's devices.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.time.Instant;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

final class UserItemsHandler {

    private final TvApiHandler tvApi;
    private final CatalogueHandler catalogue;
    private final Map<String, Set<String>> bookmarks = new HashMap<>();
    private final Map<String, Set<String>> reminders = new HashMap<>();
    /** Per user: recordings by id, and the series recorded as a whole. */
    private final Map<String, Map<String, JsonObject>> recordings = new HashMap<>();
    private final Map<String, Set<String>> series = new HashMap<>();
    private final Map<String, JsonObject> markers = new HashMap<>();
    private final Map<String, JsonObject> markerSeries = new HashMap<>();

    private final MessageQueue messageQueue;

    UserItemsHandler(TvApiHandler tvApi, CatalogueHandler catalogue, MessageQueue messageQueue) {
        this.tvApi = tvApi;
        this.catalogue = catalogue;
        this.messageQueue = messageQueue;
    }

    synchronized boolean handle(HttpExchange exchange, String method, String path) throws IOException {
        if (path.equals("bookmarks")) {
            Set<String> list = items(bookmarks, exchange);
            if (method.equals("POST")) {
                JsonObject update = Http.jsonObject(Http.readBody(exchange));
                Http.strings(update.get("bookmarks")).forEach(list::remove);
                Http.strings(update.get("add")).forEach(id -> list.add(catalogue.asset(id).get("id").getAsString()));
                Http.strings(update.get("recordings")).forEach(recordings(exchange)::remove);
            }
            Http.send(exchange, 200, ids("bookmarks", list));
        } else if (path.equals("reminders")) {
            Set<String> list = items(reminders, exchange);
            if (method.equals("POST")) {
                Http.strings(Http.jsonObject(Http.readBody(exchange)).get("reminders")).forEach(list::remove);
                changed(exchange, "reminders");
            }
            Http.send(exchange, 200, ids("reminders", list));
        } else if (path.startsWith("assets/") && path.endsWith("/remind")) {
            TvApiHandler.requireMethod(method, "POST");
            JsonObject programme = programme(path);
            items(reminders, exchange).add(programme.get("id").getAsString());
            JsonObject reminder = new JsonObject();
            reminder.add("id", programme.get("id"));
            changed(exchange, "reminders");
            Http.send(exchange, 200, reminder);
        } else if (path.startsWith("assets/") && path.endsWith("/record")) {
            TvApiHandler.requireMethod(method, "POST");
            JsonObject programme = programme(path);
            JsonObject params = programme.getAsJsonObject("params");
            if ("true".equals(Http.queryValue(exchange, "series"))) {
                String seriesId = Http.string(params, "seriesId");
                if (seriesId == null) {
                    throw Http.error(400, "NOT_A_SERIES", "The programme is not part of a series", null, false);
                }
                items(series, exchange).add(seriesId);
            }
            JsonObject recording = new JsonObject();
            recording.addProperty("id", "rec-" + programme.get("id").getAsString());
            recording.add("channelId", params.get("channelId"));
            recording.add("start", params.get("start"));
            recording.add("end", params.get("end"));
            recordings(exchange).put(recording.get("id").getAsString(), recording);
            changed(exchange, "recordings");
            Http.send(exchange, 200, recording);
        } else if (path.equals("recordings")) {
            Map<String, JsonObject> list = recordings(exchange);
            Set<String> recordedSeries = items(series, exchange);
            if (method.equals("POST")) {
                JsonObject update = Http.jsonObject(Http.readBody(exchange));
                if (update.has("deleteAll") && update.get("deleteAll").getAsBoolean()) {
                    list.clear();
                    recordedSeries.clear();
                }
                Http.strings(update.get("recordings")).forEach(list::remove);
                Http.strings(update.get("series")).forEach(recordedSeries::remove);
                changed(exchange, "recordings");
            }
            JsonArray all = new JsonArray();
            list.values().forEach(r -> all.add(r.deepCopy()));
            JsonArray scheduled = new JsonArray();
            recordedSeries.forEach(id -> {
                JsonObject s = new JsonObject();
                s.addProperty("seriesId", id);
                scheduled.add(s);
            });
            JsonObject body = new JsonObject();
            body.add("recordings", all);
            body.add("scheduledSeries", scheduled);
            // The storage: the recorded seconds against the operator's quota (npvrQuotaHours).
            body.addProperty("usedDuration", list.values().stream().mapToLong(r -> java.time.Duration.between(
                    java.time.Instant.parse(r.get("start").getAsString()), java.time.Instant.parse(r.get("end").getAsString())).getSeconds()).sum());
            body.addProperty("maxDuration", tvApi.state.operator().get("npvrQuotaHours").getAsLong() * 3600);
            Http.send(exchange, 200, body);
        } else if (path.equals("markers") && method.equals("GET")) {
            JsonObject body = new JsonObject();
            body.add("markers", markers(exchange).deepCopy());
            body.add("series", markerSeries(exchange).deepCopy());
            Http.send(exchange, 200, body);
        } else if (path.equals("markers") || path.startsWith("markers/")) {
            JsonObject marker;
            String id;
            if (path.equals("markers")) {
                TvApiHandler.requireMethod(method, "POST");
                JsonObject update = Http.jsonObject(Http.readBody(exchange)).getAsJsonObject("update");
                id = Http.string(update, "id");
                marker = update.getAsJsonObject("marker");
            } else {
                id = path.substring("markers/".length());
                marker = method.equals("PUT") ? Http.jsonObject(Http.readBody(exchange)) : markers(exchange).getAsJsonObject(id);
                if (marker == null) {
                    throw Http.error(404, "NOT_FOUND", "No marker for " + id, null, false);
                }
            }
            if (!method.equals("GET")) {
                // The marker of an episode is its series' last watched episode too.
                String seriesId = Http.string(catalogue.asset(id).getAsJsonObject("params"), "seriesId");
                if (seriesId != null) {
                    JsonObject episode = new JsonObject();
                    episode.addProperty("assetId", id);
                    episode.add("playNext", marker.get("finished"));
                    markerSeries(exchange).add(seriesId, episode);
                }
                markers(exchange).add(id, marker);
                changed(exchange, "markers");
            }
            JsonObject body = marker;
            if (path.equals("markers")) {
                body = new JsonObject();
                body.add("created", marker);
            }
            Http.send(exchange, 200, body);
        } else if (path.startsWith("assets/") && path.endsWith("/next_episode")) {
            TvApiHandler.requireMethod(method, "GET");
            String seriesId = path.split("/")[1];
            java.util.List<String> episodes = new java.util.ArrayList<>();
            catalogue.seasons(seriesId).values().forEach(episodes::addAll);
            JsonObject last = markerSeries(exchange).getAsJsonObject(seriesId);
            int next = last == null ? 0 : episodes.indexOf(Http.string(last, "assetId")) + (last.get("playNext").isJsonPrimitive() && last.get("playNext").getAsBoolean() ? 1 : 0);
            Http.send(exchange, 200, catalogue.asset(episodes.get(next < episodes.size() ? next : 0)));
        } else if (path.startsWith("recordings/scheduledSeries/")) {
            TvApiHandler.requireMethod(method, "DELETE");
            items(series, exchange).remove(path.substring("recordings/scheduledSeries/".length()));
            changed(exchange, "recordings");
            Http.send(exchange, 200, new JsonObject());
        } else {
            return false;
        }
        return true;
    }

    /** The programme of an assets/{id}/... path; refused when it is not a programme or has ended. */
    private JsonObject programme(String path) {
        JsonObject asset = catalogue.asset(path.split("/")[1]);
        JsonObject params = asset.getAsJsonObject("params");
        if (!"EPG".equals(Http.string(asset, "type")) || Http.string(params, "end") == null) {
            throw Http.error(400, "NOT_A_PROGRAMME", "Only programmes can be recorded or reminded of", null, false);
        }
        if (Instant.parse(Http.string(params, "end")).isBefore(Instant.now())) {
            throw Http.error(400, "PROGRAMME_ENDED", "The programme has ended", null, false);
        }
        return asset;
    }

    /** Tells the user's devices (message queue) that their reminders, recordings or markers changed. */
    private void changed(HttpExchange exchange, String source) {
        messageQueue.notify(Http.string(tvApi.requireSession(exchange).user, "login"), source);
    }

    private Set<String> items(Map<String, Set<String>> lists, HttpExchange exchange) {
        return lists.computeIfAbsent(Http.string(tvApi.requireSession(exchange).user, "login"), k -> new LinkedHashSet<>());
    }

    /** The user's marker of the asset while it is not finished, else null. */
    synchronized JsonObject unfinishedMarker(String login, String assetId) {
        JsonObject marker = markers.getOrDefault(login, new JsonObject()).getAsJsonObject(assetId);
        return marker == null || marker.has("finished") && marker.get("finished").getAsBoolean() ? null : marker;
    }

    /** The user's stop markers by asset id, and the last watched episode by series id. */
    private JsonObject markers(HttpExchange exchange) {
        return markers.computeIfAbsent(Http.string(tvApi.requireSession(exchange).user, "login"), k -> new JsonObject());
    }

    private JsonObject markerSeries(HttpExchange exchange) {
        return markerSeries.computeIfAbsent(Http.string(tvApi.requireSession(exchange).user, "login"), k -> new JsonObject());
    }

    private Map<String, JsonObject> recordings(HttpExchange exchange) {
        return recordings.computeIfAbsent(Http.string(tvApi.requireSession(exchange).user, "login"), k -> new LinkedHashMap<>());
    }


    private static JsonObject ids(String name, Set<String> ids) {
        JsonArray list = new JsonArray();
        ids.forEach(id -> {
            JsonObject item = new JsonObject();
            item.addProperty("id", id);
            list.add(item);
        });
        JsonObject body = new JsonObject();
        body.add(name, list);
        return body;
    }
}
