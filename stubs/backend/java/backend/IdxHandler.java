// Stand-in for the operator's legacy IDX servers (stubs/backend): the index (idx.aspx) that tells
// the app where its log-in server is; the stand-in is that server too: pairing a device with a
// user's password (challenge.aspx: the MD5 of the password), checking a pairing (login.aspx) and
// the legacy token of a paired device (capi.aspx?z=ssotoken) that POST session takes as Token.
package backend;

import com.sun.net.httpserver.HttpExchange;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

final class IdxHandler {

    private final BackendServer server;
    private final BackendState state;

    IdxHandler(BackendServer server, BackendState state) {
        this.server = server;
        this.state = state;
    }

    boolean handle(HttpExchange exchange, String method, String path) throws IOException {
        if (path.equals("idx.aspx")) {
            TvApiHandler.requireMethod(method, "GET");
            // The base URL of the IDX log-in server for this device (query zs: the device's IDX id).
            sendText(exchange, server.idxLoginUrl());
            return true;
        }
        if (path.equals("challenge.aspx")) {
            TvApiHandler.requireMethod(method, "POST");
            Http.send(exchange, 200, challenge(Http.jsonObject(Http.readBody(exchange))));
            return true;
        }
        if (path.equals("login.aspx")) {
            TvApiHandler.requireMethod(method, "POST");
            String secret = formValue(new String(Http.readBody(exchange), StandardCharsets.UTF_8), "secret");
            int tab = secret == null ? -1 : secret.indexOf('\t');
            if (tab < 0 || state.pairing(secret.substring(0, tab), secret.substring(tab + 1)) == null) {
                throw new Http.ApiError(403, Http.error(403, "FORBIDDEN", "Forbidden", null, false).body);
            }
            sendText(exchange, "OK");
            return true;
        }
        if (path.equals("capi.aspx") && "z=ssotoken".equals(firstParam(exchange))) {
            TvApiHandler.requireMethod(method, "GET");
            String token = state.legacyTokenOfDevice(queryValue(exchange, "u"));
            if (token == null) {
                throw new Http.ApiError(403, Http.error(403, "FORBIDDEN", "Forbidden", null, false).body);
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("token", token);
            Http.send(exchange, 200, answer);
            return true;
        }
        return false;
    }

    /**
     * A pairing request: with login and challenge (the MD5 of the password), the user's device is
     * paired and gets its id and secret; a wrong pair is "baduser", a request without a user name
     * (a pairing code, not offered by the stand-in) "badcode".
     */
    private JsonObject challenge(JsonObject request) {
        JsonObject answer = new JsonObject();
        String login = Http.string(request, "login");
        if (login == null) {
            answer.addProperty("error", "badcode");
            return answer;
        }
        JsonObject user = state.userByPasswordHash(login, Http.string(request, "challenge"));
        if (user == null) {
            answer.addProperty("error", "baduser");
            return answer;
        }
        String[] pairing = state.pair(user, Http.string(request, "serial"));
        answer.addProperty("id", pairing[0]);
        answer.addProperty("secret", pairing[1]);
        return answer;
    }

    private static String firstParam(HttpExchange exchange) {
        String query = exchange.getRequestURI().getRawQuery();
        return query == null ? null : query.split("&")[0];
    }

    private static String queryValue(HttpExchange exchange, String name) {
        return formValue(exchange.getRequestURI().getRawQuery(), name);
    }

    private static String formValue(String form, String name) {
        if (form == null) {
            return null;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    static void sendText(HttpExchange exchange, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
    }
}
