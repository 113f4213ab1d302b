// Stand-in for the operator's TV API (stubs/backend): request and response helpers shared by the
// handlers (JSON bodies, the API's error JSON, bearer tokens, the client signature).
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

final class Http {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private Http() {
    }

    /** A request that ends with an error answer; the handlers throw it, the server sends it. */
    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;

        final int status;
        final JsonObject body;

        ApiError(int status, JsonObject body) {
            super(body.toString());
            this.status = status;
            this.body = body;
        }
    }

    /**
     * The TV API's error body: the fields of GenericErrorResponse (userCode, label, labelParams,
     * message, level) and those of NorvatorError that the app reads from a raw body (logOut).
     */
    static ApiError error(int status, String userCode, String message, String label, boolean logOut) {
        JsonObject body = new JsonObject();
        body.addProperty("userCode", userCode);
        body.addProperty("message", message);
        if (label != null) {
            body.addProperty("label", label);
        }
        body.addProperty("level", "error");
        body.addProperty("retry", false);
        body.addProperty("logOut", logOut);
        return new ApiError(status, body);
    }

    static byte[] readBody(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            return in.readAllBytes();
        }
    }

    /** The body as a JSON object; an empty body counts as {}, anything else that is not an object is a 400. */
    static JsonObject jsonObject(byte[] body) {
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (text.isEmpty()) {
            return new JsonObject();
        }
        try {
            JsonElement element = JsonParser.parseString(text);
            if (element.isJsonObject()) {
                return element.getAsJsonObject();
            }
        } catch (JsonParseException e) {
            // falls through to the error below
        }
        throw error(400, "INVALID_REQUEST", "The request body is not a JSON object", "sg.ui.error.something.wrong", false);
    }

    /** The strings of a JSON array (none when it is missing or not an array). */
    static Set<String> strings(JsonElement array) {
        Set<String> values = new LinkedHashSet<>();
        if (array != null && array.isJsonArray()) {
            array.getAsJsonArray().forEach(e -> values.add(e.getAsString()));
        }
        return values;
    }

    static String string(JsonObject object, String name) {
        JsonElement e = object == null ? null : object.get(name);
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? null : e.getAsString();
    }

    static void send(HttpExchange exchange, int status, JsonElement body) throws IOException {
        byte[] bytes = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The token of an "Authorization: Bearer ..." header, or null. */
    static String bearer(HttpExchange exchange) {
        String value = exchange.getRequestHeaders().getFirst("Authorization");
        if (value == null || !value.regionMatches(true, 0, "Bearer ", 0, 7)) {
            return null;
        }
        String token = value.substring(7).trim();
        return token.isEmpty() ? null : token;
    }

    /** The URL the client called, as OkHttp writes it: scheme, Host header, path and query. */
    static String requestUrl(HttpExchange exchange) {
        String host = exchange.getRequestHeaders().getFirst("Host");
        if (host == null) {
            host = "127.0.0.1:" + exchange.getLocalAddress().getPort();
        }
        return "http://" + host + exchange.getRequestURI().toString();
    }

    /**
     * Checks the header "Authorization: Client key=K,time=T,sig=S" of a function that the app signs
     * with its client secret (app/auth2/RequestSigner.kt): S is the unpadded Base64 of
     * HMAC-SHA256(secret, url + unpaddedBase64(body) + T), T is in seconds. Without the header the
     * request passes only when the data does not require a signature.
     */
    static void checkClientSignature(HttpExchange exchange, byte[] body, BackendState state) {
        String value = exchange.getRequestHeaders().getFirst("Authorization");
        if (value == null || !value.startsWith("Client ")) {
            if (state.requireClientSignature()) {
                throw error(401, "MISSING_SIGNATURE", "The request is not signed", "sg.ui.error.something.wrong", false);
            }
            return;
        }
        String key = null;
        String time = null;
        String sig = null;
        for (String part : value.substring(7).split(",")) {
            int eq = part.indexOf('=');
            if (eq < 0) {
                continue;
            }
            String name = part.substring(0, eq).trim();
            String v = part.substring(eq + 1).trim();
            switch (name) {
                case "key": key = v; break;
                case "time": time = v; break;
                case "sig": sig = v; break;
                default: break;
            }
        }
        String secret = key == null ? null : state.clientSecret(key);
        if (secret == null || time == null || sig == null) {
            throw error(401, "INVALID_CLIENT", "Unknown client key", "sg.ui.error.something.wrong", false);
        }
        long seconds;
        try {
            seconds = Long.parseLong(time);
        } catch (NumberFormatException e) {
            throw error(401, "INVALID_SIGNATURE", "Bad signature time", "sg.ui.error.something.wrong", false);
        }
        if (Math.abs(System.currentTimeMillis() / 1000L - seconds) > state.signatureMaxSkewSeconds()) {
            throw error(401, "INVALID_SIGNATURE", "Signature time out of range", "sg.ui.error.something.wrong", false);
        }
        String data = requestUrl(exchange) + unpaddedBase64(body) + time;
        String expected = unpaddedBase64(hmacSha256(secret.getBytes(StandardCharsets.UTF_8), data.getBytes(StandardCharsets.UTF_8)));
        if (!MessageDigest.isEqual(expected.getBytes(StandardCharsets.UTF_8), sig.getBytes(StandardCharsets.UTF_8))) {
            throw error(401, "INVALID_SIGNATURE", "Wrong signature", "sg.ui.error.something.wrong", false);
        }
    }

    static String unpaddedBase64(byte[] bytes) {
        return Base64.getEncoder().withoutPadding().encodeToString(bytes);
    }

    static byte[] hmacSha256(byte[] key, byte[] data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            return mac.doFinal(data);
        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The decoded value of name in the request's query string, or null. */
    static String queryValue(HttpExchange exchange, String name) {
        return formValue(exchange.getRequestURI().getRawQuery(), name);
    }

    /** The decoded value of name in a form or query string (a=1&b=2), or null. */
    static String formValue(String form, String name) {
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
}
