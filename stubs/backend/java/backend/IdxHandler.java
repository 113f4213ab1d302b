// Stand-in for the operator's legacy IDX servers (stubs/backend): the index (idx.aspx) that tells
// the app where its log-in server is; the stand-in is that server too: pairing a device with a
// user's password (challenge.aspx: the MD5 of the password), checking a pairing (login.aspx) and
// the legacy token of a paired device (capi.aspx?z=ssotoken) that POST session takes as Token.
// Pairing also takes a code that a user's box shows, an SMS code (the stand-in sends no SMS: it
// prints the code and hands it to the tests) and a web sign-in code (sso.aspx).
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
            String secret = Http.formValue(new String(Http.readBody(exchange), StandardCharsets.UTF_8), "secret");
            int tab = secret == null ? -1 : secret.indexOf('\t');
            if (tab < 0 || state.pairing(secret.substring(0, tab), secret.substring(tab + 1)) == null) {
                throw new Http.ApiError(403, Http.error(403, "FORBIDDEN", "Forbidden", null, false).body);
            }
            sendText(exchange, "OK");
            return true;
        }
        if (path.equals("sso.aspx")) {
            ssoPage(exchange, method);
            return true;
        }
        if (path.equals("msisdnauth/") || path.equals("msisdnauth")) {
            TvApiHandler.requireMethod(method, "GET");
            // The operator's mobile network would name the number of the connection; the stand-in is
            // not that network, so it names none.
            JsonObject answer = new JsonObject();
            answer.addProperty("msisdnToken", "");
            Http.send(exchange, 200, answer);
            return true;
        }
        if (path.equals("capi.aspx") && "z=ssotoken".equals(firstParam(exchange))) {
            TvApiHandler.requireMethod(method, "GET");
            String token = state.legacyTokenOfDevice(Http.queryValue(exchange, "u"));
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
     * A pairing request. The user is found by login and challenge (the MD5 of the password), by a
     * code that the user's box shows (challenge alone), by an SMS code (otp, with the pairing id
     * as msisdn) or by a web SSO code (oauthcode); the device is then paired and gets its id and
     * secret. A wrong password is "baduser", a wrong code "badcode". A phone number (msisdntoken)
     * gets an SMS code and a pairing id; an unknown or malformed number "badmsisdn".
     */
    private JsonObject challenge(JsonObject request) {
        JsonObject answer = new JsonObject();
        String login = Http.string(request, "login");
        String msisdn = Http.string(request, "msisdntoken");
        if (msisdn != null) {
            JsonObject user = msisdn.matches("0[0-9]{9}") ? state.userBy("msisdn", msisdn) : null;
            if (user == null) {
                answer.addProperty("error", "badmsisdn");
                return answer;
            }
            String pairingId = state.newToken("pid-");
            String code = state.issueCode("sms", pairingId + ":", user, 6);
            server.smsSent(msisdn, code);
            answer.addProperty("id", pairingId);
            return answer;
        }
        JsonObject user;
        if (login != null) {
            user = state.userByPasswordHash(login, Http.string(request, "challenge"));
        } else if (Http.string(request, "otp") != null) {
            user = state.redeemCode("sms", Http.string(request, "msisdn") + ":" + Http.string(request, "otp"));
        } else if (Http.string(request, "oauthcode") != null) {
            user = state.redeemCode("oauth", URLDecoder.decode(Http.string(request, "oauthcode"), StandardCharsets.UTF_8));
        } else {
            user = state.redeemCode("box", Http.string(request, "challenge"));
        }
        if (user == null) {
            answer.addProperty("error", login != null ? "baduser" : "badcode");
            return answer;
        }
        String[] pairing = state.pair(user, Http.string(request, "serial"));
        answer.addProperty("id", pairing[0]);
        answer.addProperty("secret", pairing[1]);
        return answer;
    }

    /**
     * The operator's web sign-in (sso.aspx?a=APP&s=STATE): a form for user name and password; a
     * right pair is sent on to sso-done.aspx with a one-time code and the state, a cancel with
     * an error, and a wrong pair gets the form again.
     */
    private void ssoPage(HttpExchange exchange, String method) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String form = method.equals("POST") ? new String(Http.readBody(exchange), StandardCharsets.UTF_8) : query;
        String stateValue = Http.formValue(form, "s");
        String done = server.baseUrl() + "sso-done.aspx?";
        if (Http.formValue(form, "cancel") != null) {
            redirect(exchange, done + "error=access_denied");
            return;
        }
        String message = "";
        if (method.equals("POST")) {
            String login = Http.formValue(form, "user");
            String password = Http.formValue(form, "password");
            JsonObject user = state.userByPasswordHash(login, password == null ? null : BackendState.md5Hex(password));
            if (user != null) {
                redirect(exchange, done + "code=" + state.issueCode("oauth", "", user, 0) + "&state=" + stateValue);
                return;
            }
            message = "<p>Wrong user name or password.</p>";
        }
        String page = "<html><body><form method=\"post\" action=\"sso.aspx\">" + message
                + "<input name=\"user\"><input name=\"password\" type=\"password\">"
                + "<input type=\"hidden\" name=\"s\" value=\"" + (stateValue == null ? "" : stateValue.replaceAll("[^0-9]", "")) + "\">"
                + "<button>Sign in</button><button name=\"cancel\" value=\"1\">Cancel</button></form></body></html>";
        byte[] bytes = page.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
    }

    private static void redirect(HttpExchange exchange, String location) throws IOException {
        exchange.getResponseHeaders().set("Location", location);
        exchange.sendResponseHeaders(302, -1);
    }

    private static String firstParam(HttpExchange exchange) {
        String query = exchange.getRequestURI().getRawQuery();
        return query == null ? null : query.split("&")[0];
    }

    static void sendText(HttpExchange exchange, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
    }
}
