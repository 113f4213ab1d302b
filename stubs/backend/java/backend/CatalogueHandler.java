// Stand-in for the operator's TV API catalogue (stubs/backend): the user's entitlements, the rows
// of a discovery page and the assets of a row's query, a page at a time, from the "catalogue" of
// backend.json. A query names a list of that catalogue ("list:NAME"); the assets are answered in
// the list's order from the asset after "from", at most "limit" of them, with the id of the next
// one as the cursor of the next page. A library names its collections, a collection its rows.
// A search finds assets by their title, or with a credit's role as its category (sg.ui.credits.*)
// those that credit the name in that role. On an asset's details page, the episodes collection lists a
// series' seasons (a row per season of the episodes that name it) and the related collection the
// other assets of its first genre; the suggestions after an asset (the profile's suggestions query
// with asset=ID) are an episode's later episodes (series-grouped), else the related assets. A programme's start and end are minutes from the minute the
// server started ("startsInMinutes", "minutes").
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.TreeMap;
import java.util.Locale;
import java.util.Map;

final class CatalogueHandler {

    private static final int DEFAULT_LIMIT = 20;

    private final BackendState state;
    private final TvApiHandler tvApi;
    /** The minute the server started: programme times count from it, so each call gives the same ones. */
    private final Instant clockBase = Instant.now().truncatedTo(ChronoUnit.MINUTES);

    CatalogueHandler(BackendState state, TvApiHandler tvApi) {
        this.state = state;
        this.tvApi = tvApi;
    }

    boolean handle(HttpExchange exchange, String method, String path) throws IOException {
        if (path.equals("entitlements")) {
            TvApiHandler.requireMethod(method, "GET");
            JsonElement entitlements = tvApi.requireSession(exchange).user.get("entitlements");
            Http.send(exchange, 200, entitlements == null ? new JsonObject() : entitlements.deepCopy());
        } else if (path.equals("products")) {
            // The TV API products of the operator's packages: each package's offer.
            TvApiHandler.requireMethod(method, "GET");
            tvApi.requireSession(exchange);
            JsonArray products = new JsonArray();
            state.operator().getAsJsonArray("packages").forEach(p -> {
                JsonObject product = new JsonObject();
                product.add("id", p.getAsJsonObject().get("packageId"));
                JsonArray offers = new JsonArray();
                offers.add(p.getAsJsonObject().get("offer"));
                product.add("offers", offers);
                products.add(product);
            });
            JsonObject body = new JsonObject();
            body.add("products", products);
            Http.send(exchange, 200, body);
        } else if (path.startsWith("discovery/")) {
            TvApiHandler.requireMethod(method, "GET");
            tvApi.requireSession(exchange);
            JsonElement rows = catalogue().getAsJsonObject("discovery").get(path.substring("discovery/".length()));
            if (rows == null) {
                throw Http.error(404, "NOT_FOUND", "No such discovery page", null, false);
            }
            Http.send(exchange, 200, rows.deepCopy());
        } else if (path.equals("assets")) {
            TvApiHandler.requireMethod(method, "GET");
            tvApi.requireSession(exchange);
            String query = Http.queryValue(exchange, "query");
            String asset = Http.queryValue(exchange, "asset");
            // The profile's well-known suggestions query: what follows the asset (asset=ID).
            if (asset != null && query != null && query.equals(Http.string(state.profile().getAsJsonObject("ui").getAsJsonObject("wellKnown"), "suggestionsQuery"))) {
                query = suggestionsQuery(asset);
            }
            JsonObject page = assetPage(query, Http.queryValue(exchange, "from"), Http.queryValue(exchange, "limit"));
            page.addProperty("seriesGrouped", query.startsWith("next:"));
            Http.send(exchange, 200, page);
        } else if (path.startsWith("assets/") && path.indexOf('/', "assets/".length()) < 0) {
            TvApiHandler.requireMethod(method, "GET");
            tvApi.requireSession(exchange);
            Http.send(exchange, 200, asset(path.substring("assets/".length())));
        } else if (path.startsWith("library/") || path.startsWith("collections/")) {
            TvApiHandler.requireMethod(method, "GET");
            tvApi.requireSession(exchange);
            String kind = path.substring(0, path.indexOf('/'));
            String assetId = Http.queryValue(exchange, "asset");
            JsonElement rows = assetId != null && !assetId.isEmpty() && kind.equals("collections") ? assetRows(path.substring(kind.length() + 1), assetId) : catalogue().getAsJsonObject(kind).get(path.substring(kind.length() + 1));
            if (rows == null) {
                throw Http.error(404, "NOT_FOUND", "No such " + kind + " entry", null, false);
            }
            JsonObject result = new JsonObject();
            result.add("collections", rows.deepCopy());
            Http.send(exchange, 200, result);
        } else if (path.equals("search")) {
            TvApiHandler.requireMethod(method, "GET");
            tvApi.requireSession(exchange);
            Http.send(exchange, 200, search(Http.queryValue(exchange, "query"), Http.queryValue(exchange, "category")));
        } else {
            return false;
        }
        return true;
    }

    private JsonObject catalogue() {
        return state.catalogue();
    }

    JsonObject asset(String id) {
        for (JsonElement a : catalogue().getAsJsonArray("assets")) {
            if (id.equals(Http.string(a.getAsJsonObject(), "id"))) {
                JsonObject copy = a.getAsJsonObject().deepCopy();
                JsonElement startsIn = copy.remove("startsInMinutes");
                JsonElement minutes = copy.remove("minutes");
                if (startsIn != null) {
                    Instant start = clockBase.plus(startsIn.getAsLong(), ChronoUnit.MINUTES);
                    copy.getAsJsonObject("params").addProperty("start", start.toString());
                    copy.getAsJsonObject("params").addProperty("end", start.plus(minutes.getAsLong(), ChronoUnit.MINUTES).toString());
                }
                return copy;
            }
        }
        throw Http.error(404, "NOT_FOUND", "No such asset: " + id, null, false);
    }

    /** The assets whose title holds the query (ignoring case), or that credit it in the category's role: a row for each asset type, in the catalogue's order. */
    private JsonObject search(String query, String category) {
        String phrase = query == null ? "" : query.toLowerCase(Locale.ROOT);
        Map<String, JsonObject> rows = new LinkedHashMap<>();
        for (JsonElement element : catalogue().getAsJsonArray("assets")) {
            JsonObject a = element.getAsJsonObject();
            boolean found = category == null || !category.startsWith("sg.ui.credits.") ? Http.string(a, "title").toLowerCase(Locale.ROOT).contains(phrase) : credits(a, phrase, category);
            if (phrase.isEmpty() || !found) {
                continue;
            }
            String type = Http.string(a, "type");
            rows.computeIfAbsent(type, t -> {
                JsonObject row = new JsonObject();
                row.addProperty("key", t);
                row.addProperty("title", t);
                row.addProperty("label", "sg.ui.search.type." + t.toLowerCase(Locale.ROOT));
                row.add("assets", new JsonArray());
                return row;
            }).getAsJsonArray("assets").add(asset(Http.string(a, "id")));
        }
        JsonArray collections = new JsonArray();
        rows.values().forEach(collections::add);
        JsonObject result = new JsonObject();
        result.add("collections", collections);
        return result;
    }

    /** The rows of a details page's collection for an asset: its seasons (episodes) or its genre (related); none for others. */
    private JsonArray assetRows(String name, String assetId) {
        JsonArray rows = new JsonArray();
        JsonObject params = asset(assetId).getAsJsonObject("params");
        if (name.equals("episodes")) {
            for (String season : seasons(assetId).keySet()) {
                rows.add(row("season-" + season, season, "season:" + assetId + ":" + season));
            }
        } else if (name.equals("related") && params.has("genres")) {
            rows.add(row("related", "Meer zoals dit", "related:" + assetId));
        } else if (!name.equals("related")) {
            throw Http.error(404, "NOT_FOUND", "No such collections entry", null, false);
        }
        return rows;
    }

    private static JsonObject row(String key, String title, String query) {
        JsonObject row = new JsonObject();
        row.addProperty("key", key);
        row.addProperty("title", title);
        row.addProperty("query", query);
        return row;
    }

    /** The ids of a series' episodes by season, in episode order. */
    TreeMap<String, List<String>> seasons(String seriesId) {
        TreeMap<String, List<String>> seasons = new TreeMap<>();
        List<JsonObject> episodes = new ArrayList<>();
        for (JsonElement element : catalogue().getAsJsonArray("assets")) {
            JsonObject params = element.getAsJsonObject().getAsJsonObject("params");
            if (seriesId.equals(Http.string(params, "seriesId"))) {
                episodes.add(element.getAsJsonObject());
            }
        }
        episodes.sort((a, b) -> a.getAsJsonObject("params").get("seriesEpisode").getAsInt() - b.getAsJsonObject("params").get("seriesEpisode").getAsInt());
        episodes.forEach(e -> seasons.computeIfAbsent(Http.string(e.getAsJsonObject("params"), "seriesSeason"), k -> new ArrayList<>()).add(Http.string(e, "id")));
        return seasons;
    }

    /** The ids a query names: a list of the catalogue, a season of a series, or what is related to an asset. */
    private JsonArray queryIds(String query) {
        if (query == null) {
            return null;
        } else if (query.startsWith("list:")) {
            return catalogue().getAsJsonObject("lists").getAsJsonArray(query.substring(5));
        } else if (query.startsWith("season:")) {
            String[] parts = query.split(":");
            JsonArray ids = new JsonArray();
            seasons(parts[1]).getOrDefault(parts[2], List.of()).forEach(ids::add);
            return ids;
        } else if (query.startsWith("next:")) {
            String[] parts = query.split(":");
            JsonArray ids = new JsonArray();
            List<String> episodes = new ArrayList<>();
            seasons(parts[1]).values().forEach(episodes::addAll);
            episodes.subList(episodes.indexOf(parts[2]) + 1, episodes.size()).forEach(ids::add);
            return ids;
        } else if (query.startsWith("related:")) {
            String id = query.substring(8);
            JsonArray own = asset(id).getAsJsonObject("params").getAsJsonArray("genres");
            JsonArray ids = new JsonArray();
            if (own == null || own.size() == 0) {
                // A channel has no genre: nothing is related to it.
                return ids;
            }
            String genre = own.get(0).getAsJsonObject().get("title").getAsString();
            for (JsonElement element : catalogue().getAsJsonArray("assets")) {
                JsonObject a = element.getAsJsonObject();
                JsonArray genres = a.getAsJsonObject("params").getAsJsonArray("genres");
                if (!id.equals(Http.string(a, "id")) && genres != null && genres.size() > 0 && genre.equals(genres.get(0).getAsJsonObject().get("title").getAsString())) {
                    ids.add(Http.string(a, "id"));
                }
            }
            return ids;
        }
        return null;
    }

    /** The suggestions after an asset: an episode's later episodes of its series, else what is related to it. */
    private String suggestionsQuery(String assetId) {
        String seriesId = Http.string(asset(assetId).getAsJsonObject("params"), "seriesId");
        return seriesId != null ? "next:" + seriesId + ":" + assetId : "related:" + assetId;
    }

    private static boolean credits(JsonObject asset, String name, String role) {
        JsonArray credits = asset.getAsJsonObject("params").getAsJsonArray("credits");
        for (JsonElement credit : credits == null ? new JsonArray() : credits) {
            JsonObject c = credit.getAsJsonObject();
            if (role.equals(Http.string(c, "roleLabel")) && name.equals(Http.string(c, "name").toLowerCase(Locale.ROOT))) {
                return true;
            }
        }
        return false;
    }

    private JsonObject assetPage(String query, String from, String limitValue) {
        JsonArray list = queryIds(query);
        if (list == null) {
            throw Http.error(400, "BAD_QUERY", "Unknown query: " + query, null, false);
        }
        int limit = limitValue == null ? DEFAULT_LIMIT : Integer.parseInt(limitValue);
        int start = 0;
        while (from != null && start < list.size() && !from.equals(list.get(start).getAsString())) {
            start++;
        }
        JsonArray assets = new JsonArray();
        int end = Math.min(list.size(), start + limit);
        for (int i = start; i < end; i++) {
            assets.add(asset(list.get(i).getAsString()));
        }
        JsonObject page = new JsonObject();
        page.add("assets", assets);
        page.addProperty("nextAsset", end < list.size() ? list.get(end).getAsString() : null);
        return page;
    }
}
