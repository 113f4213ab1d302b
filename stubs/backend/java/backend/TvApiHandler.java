// Stand-in for the operator's TV API (stubs/backend): the calls of the app's start. POST provision
// (tvapi/SessionApi), the translations URL that provision hands out (tvapi/JsonUrlApi), POST and
// GET session, and GET profile and GET/PUT settings (tvapi/TvApi) that the start screens fetch, and
// the check and change of the user's parental PIN (POST pin/parental/verify and change).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

final class TvApiHandler {

    final BackendState state;
    private final BackendServer server;
    volatile boolean settingsRefused;

    TvApiHandler(BackendState state, BackendServer server) {
        this.state = state;
        this.server = server;
    }

    /** Answers the call at path (relative to the base URL); false when the path is not one of these. */
    boolean handle(HttpExchange exchange, String method, String path) throws IOException {
        if (path.equals("provision")) {
            requireMethod(method, "POST");
            Http.send(exchange, 200, provision(Http.jsonObject(Http.readBody(exchange))));
        } else if (path.startsWith("translations/")) {
            requireMethod(method, "GET");
            Http.send(exchange, 200, translations(path.substring("translations/".length())));
        } else if (path.equals("session")) {
            if (method.equals("POST")) {
                createSession(exchange, Http.jsonObject(Http.readBody(exchange)));
            } else {
                requireMethod(method, "GET");
                BackendState.Grant s = requireSession(exchange);
                JsonObject body = new JsonObject();
                body.addProperty("valid", true);
                body.addProperty("expiresIn", s.secondsLeft());
                Http.send(exchange, 200, body);
            }
        } else if (path.equals("profile")) {
            requireMethod(method, "GET");
            requireSession(exchange);
            Http.send(exchange, 200, profile());
        } else if (path.equals("devices")) {
            BackendState.Grant s = requireSession(exchange);
            if (method.equals("POST")) {
                // DeviceUpdateRequest: log out the listed devices of the user (the app logs its own out this way).
                JsonElement remove = Http.jsonObject(Http.readBody(exchange)).get("remove");
                if (remove != null && remove.isJsonArray()) {
                    remove.getAsJsonArray().forEach(id -> state.removeDevice(s.user, id.getAsString()));
                }
            } else {
                requireMethod(method, "GET");
            }
            JsonArray devices = new JsonArray();
            state.devices(s.user).values().forEach(d -> devices.add(d.deepCopy()));
            JsonObject list = new JsonObject();
            list.add("devices", devices);
            list.addProperty("currentDeviceId", s.deviceSerial);
            Http.send(exchange, 200, list);
        } else if (path.equals("devices/reversePairingConfirm")) {
            requireMethod(method, "POST");
            BackendState.Grant s = requireSession(exchange);
            Http.send(exchange, 200, confirmPairing(s.user, Http.jsonObject(Http.readBody(exchange))));
        } else if (path.equals("settings")) {
            BackendState.Grant s = requireSession(exchange);
            if (method.equals("PUT") || method.equals("POST")) {
                if (settingsRefused) throw Http.error(503, "SERVICE_UNAVAILABLE", "Settings cannot be saved now", "sg.ui.error.something.wrong", false);
                Http.send(exchange, 200, state.updateSettings(s.user, Http.jsonObject(Http.readBody(exchange))));
            } else {
                requireMethod(method, "GET");
                Http.send(exchange, 200, state.settings(s.user).deepCopy());
            }
        } else if (path.equals("pin/parental/verify")) {
            // PinVerification: the user's parental PIN ("parentalPin" of the data).
            requireMethod(method, "POST");
            String pin = Http.string(requireSession(exchange).user, "parentalPin");
            if (pin == null || !pin.equals(Http.string(Http.jsonObject(Http.readBody(exchange)), "pin"))) {
                throw Http.error(403, "INCORRECT_PIN", "Not the user's parental PIN", "sg.ui.error.parental.incorrect_parental_pin", false);
            }
            Http.send(exchange, 200, new JsonObject());
        } else if (path.equals("pin/parental/change")) {
            // PinChange: the current parental PIN (oldPin) and the four digits that replace it (newPin).
            requireMethod(method, "POST");
            JsonObject user = requireSession(exchange).user;
            JsonObject change = Http.jsonObject(Http.readBody(exchange));
            String pin = Http.string(user, "parentalPin");
            if (pin == null || !pin.equals(Http.string(change, "oldPin"))) {
                throw Http.error(403, "INCORRECT_PIN", "Not the user's parental PIN", "sg.ui.error.parental.incorrect_parental_pin", false);
            }
            String newPin = Http.string(change, "newPin");
            if (newPin == null || !newPin.matches("\\d{4}")) {
                throw Http.error(400, "INVALID_PIN", "A PIN is four digits", "sg.ui.error.something.wrong", false);
            }
            synchronized (user) {
                user.addProperty("parentalPin", newPin);
            }
            Http.send(exchange, 200, new JsonObject());
        } else {
            return false;
        }
        return true;
    }

    static void requireMethod(String method, String expected) {
        if (!method.equals(expected)) {
            throw Http.error(405, "METHOD_NOT_ALLOWED", method + " is not allowed here", null, false);
        }
    }

    // region provision

    /**
     * The provision (model ProvisionResponse): system (languages with the translations URL
     * template, parameters, message queue, legacy parameters with the minimum app version), branding,
     * the session data that the session request sends back, and the authenticators with the
     * absolute endpoints of their functions.
     */
    private JsonObject provision(JsonObject request) {
        JsonObject op = state.operator();

        JsonObject language = new JsonObject();
        JsonObject languages = op.getAsJsonObject("languages");
        language.addProperty("url", server.baseUrl() + Http.string(languages, "translationsPath"));
        language.addProperty("countryFlagsBaseUrl", server.baseUrl() + Http.string(languages, "countryFlagsPath"));
        language.add("available", languages.get("available").deepCopy());
        language.add("preferredAudio", languages.get("preferredAudio").deepCopy());

        JsonObject messageQueue = new JsonObject();
        JsonObject mq = op.getAsJsonObject("messageQueue");
        messageQueue.addProperty("webSocket", server.messageQueueUrl());
        messageQueue.add("noRetransmission", mq.get("noRetransmission"));
        messageQueue.add("noBuffering", mq.get("noBuffering"));

        JsonObject legacy = op.getAsJsonObject("legacyParams").deepCopy();
        legacy.addProperty("minVersion", Http.string(op.getAsJsonObject("appVersions"), "minVersion"));

        JsonObject system = new JsonObject();
        system.add("language", language);
        system.add("parameters", op.getAsJsonObject("parameters").deepCopy());
        system.add("messageQueue", messageQueue);
        system.add("legacyParams", legacy);

        JsonObject session = new JsonObject();
        session.addProperty("provisionData", provisionData(request));
        session.addProperty("brand", Http.string(op, "brand"));

        JsonArray authenticators = new JsonArray();
        for (JsonElement e : state.legacyLogIn() ? new JsonArray() : op.getAsJsonArray("authenticators")) {
            JsonObject a = e.getAsJsonObject();
            JsonObject functions = new JsonObject();
            for (Map.Entry<String, JsonElement> f : a.getAsJsonObject("functions").entrySet()) {
                JsonObject item = new JsonObject();
                // A function without an endpoint (Register, Recover of the m7_sso authenticator) opens an operator web link.
                if (!f.getValue().isJsonNull()) {
                    item.addProperty("endpoint", server.baseUrl() + f.getValue().getAsString());
                }
                if (a.has("ssoService")) {
                    item.addProperty("ssoService", server.baseUrl() + a.get("ssoService").getAsString());
                }
                functions.add(f.getKey(), item);
            }
            JsonObject out = new JsonObject();
            out.add("type", a.get("type"));
            out.add("default", a.get("default"));
            out.add("authenticationFunctions", functions);
            authenticators.add(out);
        }

        JsonObject provision = new JsonObject();
        provision.add("system", system);
        provision.add("branding", op.getAsJsonObject("branding").deepCopy());
        provision.add("session", session);
        provision.add("authenticators", authenticators);
        provision.add("isM7SSOMigration", op.get("isM7SSOMigration"));
        return provision;
    }

    /**
     * The opaque provision data of the session block: the device the provision was made for, which
     * the session and log-in requests send back (field Data, provisionData).
     */
    private String provisionData(JsonObject request) {
        JsonObject device = new JsonObject();
        device.addProperty("brand", Http.string(state.operator(), "brand"));
        for (String key : new String[] {"Device", "Model", "Manufacturer", "Serial", "Reseller", "AppVersion"}) {
            String v = Http.string(request, key);
            if (v != null) {
                device.addProperty(key.toLowerCase(), v);
            }
        }
        return Base64.getUrlEncoder().withoutPadding()
                .encodeToString(device.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Checks provision data that a request sends back; a value the server did not make is a 400. */
    static void checkProvisionData(String data) {
        if (data == null || data.isEmpty()) {
            return;
        }
        try {
            String json = new String(Base64.getUrlDecoder().decode(data), StandardCharsets.UTF_8);
            Http.jsonObject(json.getBytes(StandardCharsets.UTF_8)).get("brand").getAsString();
        } catch (RuntimeException e) {
            throw Http.error(400, "INVALID_PROVISION_DATA", "Unknown provision data", "sg.ui.error.something.wrong", false);
        }
    }

    // endregion

    private JsonObject translations(String file) {
        String lang = file.endsWith(".json") ? file.substring(0, file.length() - 5) : file;
        JsonObject t = state.translations(lang);
        if (t == null && lang.contains("_")) {
            // A regional code (fr_BE) gets its language's texts.
            t = state.translations(lang.substring(0, lang.indexOf('_')));
        }
        if (t == null) {
            throw Http.error(404, "UNKNOWN_LANGUAGE", "No translations for language " + lang, null, false);
        }
        return t.deepCopy();
    }

    // region session

    /**
     * POST session (body LoginParameters): opens a session for the user of the SSO token (ExpToken,
     * SSOToken or RefreshToken) or of the legacy token (Token), and answers TvApiLoginResult with the
     * headers X-Expires-After and X-Environment that the app's TokenExpiryInterceptor reads.
     */
    private void createSession(HttpExchange exchange, JsonObject request) throws IOException {
        checkProvisionData(Http.string(request, "Data"));
        String ssoToken = firstNonNull(Http.string(request, "ExpToken"), Http.string(request, "SSOToken"),
                Http.string(request, "RefreshToken"));
        String legacyToken = Http.string(request, "Token");
        if (ssoToken == null && legacyToken == null) {
            throw Http.error(400, "MISSING_CREDENTIALS", "No token in the session request", "sg.ui.error.invalid_token", true);
        }
        JsonObject user = ssoToken != null ? state.userOfSsoToken(ssoToken) : state.userOfLegacyToken(legacyToken);
        if (user == null) {
            throw Http.error(401, "INVALID_TOKEN", "Invalid token", "sg.ui.error.invalid_token", true);
        }
        String serial = Http.string(request, "Serial");
        if (!state.admitDevice(user, serial, Http.string(request, "DeviceName"), Http.string(request, "Device"),
                Http.string(request, "RemoveDevice"))) {
            throw deviceLimitReached(user, serial);
        }
        server.members.checkSessionMember(user, Http.string(request, "LocalSessionId"));
        // The session that this one replaces ends now.
        state.closeSession(Http.string(request, "OldToken"));
        BackendState.Grant session = state.openSession(user, ssoToken, Http.string(request, "Serial"));

        JsonObject op = state.operator();
        int expiresIn = session.secondsLeft();
        JsonObject result = new JsonObject();
        result.addProperty("token", session.token);
        result.addProperty("expiresIn", expiresIn);
        result.addProperty("hasConsentBeenGiven", state.hasConsentBeenGiven(user));
        result.addProperty("demo", BackendState.isDemo(user));
        result.addProperty("userName", Http.string(user, "userName"));
        result.addProperty("communityName", Http.string(op, "communityName"));
        result.addProperty("brandName", Http.string(op, "brandName"));
        result.addProperty("resellerId", firstNonNull(Http.string(request, "Reseller"), Http.string(op, "resellerId")));
        result.addProperty("userLogin", Http.string(user, "login"));
        result.addProperty("userGUID", Http.string(user, "userGUID"));
        result.addProperty("countryCode", Http.string(user, "countryCode"));
        result.addProperty("lang", Http.string(user, "lang"));
        if (ssoToken != null) {
            result.addProperty("ssoToken", ssoToken);
        }
        result.addProperty("reload", false);
        result.addProperty("update", false);
        JsonObject params = new JsonObject();
        params.addProperty("userStatus", Http.string(user, "userStatus"));
        params.addProperty("fingerprintTimeInterval", 120);
        params.addProperty("userSubscriberId", Http.string(user, "subscriberId"));
        server.fingerprint.addParams(params, server.baseUrl());
        result.add("params", params);

        exchange.getResponseHeaders().set("X-Expires-After", Integer.toString(expiresIn));
        exchange.getResponseHeaders().set("X-Environment", Http.string(op, "environment"));
        Http.send(exchange, 200, result);
    }

    /**
     * The error of a session request at the device limit: its solution lists the user's devices,
     * of which the app offers the removable ones for removal before it asks again.
     */
    private Http.ApiError deviceLimitReached(JsonObject user, String serial) {
        Http.ApiError error = Http.error(403, "DEVICE_LIMIT_REACHED", "The account has reached its device limit",
                "sg.ui.error.device_limit", false);
        JsonArray devices = new JsonArray();
        state.devices(user).values().forEach(d -> devices.add(d.deepCopy()));
        JsonObject deviceList = new JsonObject();
        deviceList.add("devices", devices);
        deviceList.addProperty("currentDeviceId", serial);
        JsonObject solution = new JsonObject();
        solution.add("deviceList", deviceList);
        error.body.add("solution", solution);
        return error;
    }

    /** The codes that screens waiting to be paired show as a QR code, with the screen's device. */
    private final Map<String, JsonObject> pairingCodes = new java.util.concurrent.ConcurrentHashMap<>();

    /** A screen (its device serial, name and type) waits to be paired: the code that its QR code holds. */
    String newPairingCode(String serial, String name, String type) {
        String code = "PAIR-" + new java.security.SecureRandom().nextInt(1_000_000);
        JsonObject screen = new JsonObject();
        screen.addProperty("id", serial);
        screen.addProperty("name", name);
        screen.addProperty("type", type);
        pairingCodes.put(code, screen);
        return code;
    }

    /**
     * POST devices/reversePairingConfirm (data: the scanned code, deviceId: a device to remove at
     * the limit): the waiting screen's device joins the user's devices; at the device limit the
     * error lists them, as the session's does.
     */
    private JsonObject confirmPairing(JsonObject user, JsonObject request) {
        String code = Http.string(request, "data");
        JsonObject screen = code == null ? null : pairingCodes.get(code);
        if (screen == null) {
            throw Http.error(404, "UNKNOWN_PAIRING_CODE", "No screen shows this code", "sg.ui.account.qr.not_accept", false);
        }
        String serial = Http.string(screen, "id");
        if (!state.admitDevice(user, serial, Http.string(screen, "name"), Http.string(screen, "type"), Http.string(request, "deviceId"))) {
            throw deviceLimitReached(user, serial);
        }
        pairingCodes.remove(code);
        JsonObject answer = new JsonObject();
        answer.addProperty("deviceId", serial);
        return answer;
    }

    /** The session of the request's bearer token; a missing, unknown or expired one is a 401. */
    BackendState.Grant requireSession(HttpExchange exchange) {
        String token = Http.bearer(exchange);
        BackendState.Grant s = state.session(token);
        if (s == null && state.wasRemoved(token)) {
            // The answer that tells the app that its device was removed from the account.
            JsonObject removed = new JsonObject();
            removed.addProperty("Message", "Box removed from user");
            throw new Http.ApiError(401, removed);
        }
        if (s == null) {
            exchange.getResponseHeaders().set("WWW-Authenticate", "Bearer error=\"invalid_token\"");
            throw Http.error(401, token == null ? "MISSING_TOKEN" : "INVALID_SESSION",
                    token == null ? "No session token" : "Invalid or expired session token",
                    "sg.ui.error.session_logged_out", false);
        }
        return s;
    }

    // endregion

    /**
     * GET profile: the device profile that the app merges into the provision: the UI structure
     * (navigation components) and the consent texts and options.
     */
    private JsonObject profile() {
        JsonObject profile = state.profile().deepCopy();
        // The operator's current minimum app version (it may have been raised since provision).
        JsonObject legacy = new JsonObject();
        legacy.addProperty("minVersion", Http.string(state.operator().getAsJsonObject("appVersions"), "minVersion"));
        JsonObject system = new JsonObject();
        system.add("legacyParams", legacy);
        profile.add("system", system);
        JsonElement consent = state.operator().get("consent");
        if (consent != null) {
            profile.add("consent", consent.deepCopy());
        }
        return profile;
    }

    private static String firstNonNull(String... values) {
        for (String v : values) {
            if (v != null && !v.isEmpty()) {
                return v;
            }
        }
        return null;
    }
}
