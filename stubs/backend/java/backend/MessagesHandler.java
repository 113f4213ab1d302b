// Stand-in for the marketing-message service (Zenvoto) that the app's messaging SDK calls
// (stubs/backend): under /zenvoto/, a contact's inbox and the tags on its messages. A contact is a
// user of backend.json named by any of its ids (login, user name, GUID, subscriber id); its
// messages are the user's "inbox", and tags set or removed are kept in them for the run. A
// message's deep link is a short link of the operator (GET links/{name} of the TV API answers the
// app's link that operator.shortLinks names, as plain text). PUT/DELETE pushregistration of the TV
// API registers and removes the push token of the session's user.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class MessagesHandler {

    private final BackendState state;
    private final BackendServer server;
    private final TvApiHandler tvApi;
    /** The registered push token of each user's login. */
    final Map<String, String> pushTokens = new ConcurrentHashMap<>();

    MessagesHandler(BackendState state, BackendServer server, TvApiHandler tvApi) {
        this.state = state;
        this.server = server;
        this.tvApi = tvApi;
    }

    /** PUT pushregistration {token, type}: the user's push token; DELETE removes it. */
    boolean handlePushRegistration(HttpExchange exchange, String method, String path) throws IOException {
        if (!path.equals("pushregistration")) {
            return false;
        }
        String login = Http.string(tvApi.requireSession(exchange).user, "login");
        if (method.equals("PUT")) {
            pushTokens.put(login, Http.string(Http.jsonObject(Http.readBody(exchange)), "token"));
        } else {
            TvApiHandler.requireMethod(method, "DELETE");
            pushTokens.remove(login);
        }
        Http.send(exchange, 200, new JsonObject());
        return true;
    }

    /** GET links/{name}: the app's link behind the operator's short link, as plain text. */
    boolean handleLink(HttpExchange exchange, String method, String path) throws IOException {
        if (!path.startsWith("links/")) {
            return false;
        }
        TvApiHandler.requireMethod(method, "GET");
        String link = Http.string(state.operator().getAsJsonObject("shortLinks"), path.substring("links/".length()));
        if (link == null) {
            throw Http.error(404, "NOT_FOUND", "No such link: " + path, null, false);
        }
        IdxHandler.sendText(exchange, link);
        return true;
    }

    /** Handles a path below /zenvoto/: inbox, inbox/{id}/tags/{tag}. */
    boolean handle(HttpExchange exchange, String method, String path) throws IOException {
        String[] parts = path.split("/");
        if (!parts[0].equals("inbox")) {
            return false;
        }
        JsonArray inbox = inboxOf(Http.queryValue(exchange, "contact"));
        if (parts.length == 1) {
            TvApiHandler.requireMethod(method, "GET");
            JsonObject answer = new JsonObject();
            JsonArray messages = inbox.deepCopy();
            // The short links of the buttons' values are relative to the TV API's base URL.
            for (JsonElement m : messages) {
                for (JsonElement item : m.getAsJsonObject().getAsJsonArray("items")) {
                    JsonObject values = item.getAsJsonObject().getAsJsonObject("values");
                    if (values != null && values.has("deeplink")) {
                        values.addProperty("deeplink", server.baseUrl() + Http.string(values, "deeplink"));
                    }
                }
            }
            answer.add("messages", messages);
            Http.send(exchange, 200, answer);
            return true;
        }
        if (parts.length != 4 || !parts[2].equals("tags")) {
            return false;
        }
        JsonObject message = null;
        for (JsonElement e : inbox) {
            if (parts[1].equals(Http.string(e.getAsJsonObject(), "id"))) {
                message = e.getAsJsonObject();
            }
        }
        if (message == null) {
            throw Http.error(404, "NOT_FOUND", "No such message: " + parts[1], null, false);
        }
        synchronized (message) {
            JsonArray tags = message.getAsJsonArray("tags");
            JsonElement tag = new JsonPrimitive(parts[3]);
            tags.remove(tag);
            if (method.equals("PUT")) {
                tags.add(tag);
            } else {
                TvApiHandler.requireMethod(method, "DELETE");
            }
            Http.send(exchange, 200, message);
        }
        return true;
    }

    /** The inbox of the user that the contact id names; an unknown contact has none. */
    private JsonArray inboxOf(String contact) {
        for (String field : new String[] {"login", "userName", "userGUID", "subscriberId"}) {
            JsonObject user = state.userBy(field, contact);
            if (user != null && user.has("inbox")) {
                return user.getAsJsonArray("inbox");
            }
        }
        return new JsonArray();
    }
}
