// Stand-in for the operator's TV API catalogue (stubs/backend): the user's entitlements, the rows
// of a discovery page and the assets of a row's query, a page at a time, from the "catalogue" of
// backend.json. A query names a list of that catalogue ("list:NAME"); the assets are answered in
// the list's order from the asset after "from", at most "limit" of them, with the id of the next
// one as the cursor of the next page. A library names its collections, a collection its rows.
// A search finds assets by their title.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

final class CatalogueHandler {

    private static final int DEFAULT_LIMIT = 20;

    private final BackendState state;
    private final TvApiHandler tvApi;

    CatalogueHandler(BackendState state, TvApiHandler tvApi) {
        this.state = state;
        this.tvApi = tvApi;
    }

    boolean handle(HttpExchange exchange, String method, String path) throws IOException {
        if (path.equals("entitlements")) {
            TvApiHandler.requireMethod(method, "GET");
            JsonElement entitlements = tvApi.requireSession(exchange).user.get("entitlements");
            Http.send(exchange, 200, entitlements == null ? new JsonObject() : entitlements.deepCopy());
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
            Http.send(exchange, 200, assetPage(Http.queryValue(exchange, "query"), Http.queryValue(exchange, "from"), Http.queryValue(exchange, "limit")));
        } else if (path.startsWith("assets/") && path.indexOf('/', "assets/".length()) < 0) {
            TvApiHandler.requireMethod(method, "GET");
            tvApi.requireSession(exchange);
            Http.send(exchange, 200, asset(path.substring("assets/".length())));
        } else if (path.startsWith("library/") || path.startsWith("collections/")) {
            TvApiHandler.requireMethod(method, "GET");
            tvApi.requireSession(exchange);
            String kind = path.substring(0, path.indexOf('/'));
            JsonElement rows = catalogue().getAsJsonObject(kind).get(path.substring(kind.length() + 1));
            if (rows == null) {
                throw Http.error(404, "NOT_FOUND", "No such " + kind + " entry", null, false);
            }
            JsonObject result = new JsonObject();
            result.add("collections", rows.deepCopy());
            Http.send(exchange, 200, result);
        } else if (path.equals("search")) {
            TvApiHandler.requireMethod(method, "GET");
            tvApi.requireSession(exchange);
            Http.send(exchange, 200, search(Http.queryValue(exchange, "query")));
        } else {
            return false;
        }
        return true;
    }

    private JsonObject catalogue() {
        return state.catalogue();
    }

    private JsonObject asset(String id) {
        for (JsonElement a : catalogue().getAsJsonArray("assets")) {
            if (id.equals(Http.string(a.getAsJsonObject(), "id"))) {
                return a.getAsJsonObject().deepCopy();
            }
        }
        throw Http.error(404, "NOT_FOUND", "No such asset: " + id, null, false);
    }

    /** The assets whose title holds the query (ignoring case): a row for each asset type, in the catalogue's order. */
    private JsonObject search(String query) {
        String phrase = query == null ? "" : query.toLowerCase(Locale.ROOT);
        Map<String, JsonObject> rows = new LinkedHashMap<>();
        for (JsonElement element : catalogue().getAsJsonArray("assets")) {
            JsonObject a = element.getAsJsonObject();
            if (phrase.isEmpty() || !Http.string(a, "title").toLowerCase(Locale.ROOT).contains(phrase)) {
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
            }).getAsJsonArray("assets").add(a.deepCopy());
        }
        JsonArray collections = new JsonArray();
        rows.values().forEach(collections::add);
        JsonObject result = new JsonObject();
        result.add("collections", collections);
        return result;
    }

    private JsonObject assetPage(String query, String from, String limitValue) {
        JsonArray list = query != null && query.startsWith("list:") ? catalogue().getAsJsonObject("lists").getAsJsonArray(query.substring(5)) : null;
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
