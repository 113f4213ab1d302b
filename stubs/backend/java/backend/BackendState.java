// Stand-in for the operator's TV API (stubs/backend): its data (backend.json from the class path)
// and what the calls store while the server runs: SSO tokens handed out by the log-in functions,
// log-in tickets, sessions with their expiry, each user's logged-in devices and settings.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

final class BackendState {

    /** A token the server handed out, for whom, until when (epoch ms). */
    static final class Grant {
        final JsonObject user;
        final String token;
        final long expiresAt;
        /** For a session: the SSO token it was opened with; for an SSO token: null. */
        final String ssoToken;
        final String deviceSerial;

        Grant(JsonObject user, String token, long expiresAt, String ssoToken, String deviceSerial) {
            this.user = user;
            this.token = token;
            this.expiresAt = expiresAt;
            this.ssoToken = ssoToken;
            this.deviceSerial = deviceSerial;
        }

        boolean isValid() {
            return System.currentTimeMillis() < expiresAt;
        }

        int secondsLeft() {
            return (int) Math.max(0L, (expiresAt - System.currentTimeMillis() + 999L) / 1000L);
        }
    }

    /** A log-in in progress: the ticket of its form step and the device that started it. */
    static final class Ticket {
        final String id;
        final long expiresAt;
        final String deviceSerial;

        Ticket(String id, long expiresAt, String deviceSerial) {
            this.id = id;
            this.expiresAt = expiresAt;
            this.deviceSerial = deviceSerial;
        }
    }

    private final JsonObject data;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Grant> ssoTokens = new HashMap<>();
    private final Map<String, Grant> sessions = new HashMap<>();
    private final Map<String, Ticket> tickets = new HashMap<>();
    /** Each user's settings by login, copied from the data on first use and changed by PUT settings. */
    private final Map<String, JsonObject> settings = new LinkedHashMap<>();
    /** Each user's logged-in devices by login, then by device id; copied from the data on first use. */
    private final Map<String, Map<String, JsonObject>> devices = new HashMap<>();
    private final Set<String> usedLoginTokens = new HashSet<>();
    /** IDX pairings by secret, and the legacy tokens that capi handed out. */
    private final Map<String, Grant> pairings = new HashMap<>();
    private final Map<String, JsonObject> legacyTokens = new HashMap<>();
    private final Map<String, JsonObject> oneTimeCodes = new HashMap<>();
    private final Set<String> removedSessions = new HashSet<>();
    /** Users whose consent answers came in through PUT settings. */
    private final Map<String, Boolean> consentGiven = new HashMap<>();

    private volatile boolean legacyLogIn;

    void setLegacyLogIn(boolean legacy) {
        legacyLogIn = legacy;
    }

    /** A legacy IDX deployment: no TV API authenticator in the provision. */
    boolean legacyLogIn() {
        return legacyLogIn;
    }

    private BackendState(JsonObject data) {
        this.data = data;
    }

    static BackendState load() {
        try (InputStream in = BackendState.class.getResourceAsStream("/backend.json")) {
            if (in == null) {
                throw new IllegalStateException("backend.json is not on the class path (stubs/backend/data)");
            }
            try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                return new BackendState(JsonParser.parseReader(reader).getAsJsonObject());
            }
        } catch (IOException e) {
            throw new IllegalStateException("backend.json cannot be read", e);
        }
    }

    JsonObject operator() {
        return data.getAsJsonObject("operator");
    }

    JsonObject profile() {
        return data.getAsJsonObject("profile");
    }

    JsonObject catalogue() {
        return data.getAsJsonObject("catalogue");
    }

    JsonObject translations(String lang) {
        JsonObject all = data.getAsJsonObject("translations");
        JsonElement t = all == null ? null : all.get(lang);
        return t != null && t.isJsonObject() ? t.getAsJsonObject() : null;
    }

    String apiPath() {
        String path = Http.string(operator(), "apiPath");
        if (path == null || path.isEmpty() || path.equals("/")) {
            return "";
        }
        path = path.startsWith("/") ? path.substring(1) : path;
        return path.endsWith("/") ? path : path + "/";
    }

    int intValue(String name, int fallback) {
        JsonElement e = operator().get(name);
        return e != null && e.isJsonPrimitive() ? e.getAsInt() : fallback;
    }

    boolean requireClientSignature() {
        JsonElement e = operator().get("requireClientSignature");
        return e != null && e.isJsonPrimitive() && e.getAsBoolean();
    }

    int signatureMaxSkewSeconds() {
        return intValue("signatureMaxSkewSeconds", 300);
    }

    String clientSecret(String key) {
        JsonArray clients = operator().getAsJsonArray("clients");
        if (clients == null) {
            return null;
        }
        for (JsonElement c : clients) {
            if (key.equals(Http.string(c.getAsJsonObject(), "key"))) {
                return Http.string(c.getAsJsonObject(), "secret");
            }
        }
        return null;
    }

    // region users

    private Iterable<JsonElement> users() {
        JsonArray users = data.getAsJsonArray("users");
        return users == null ? new JsonArray() : users;
    }

    /** The non-demo user with this login and password, or null. */
    JsonObject userByPassword(String login, String password) {
        if (login == null || password == null) {
            return null;
        }
        for (JsonElement e : users()) {
            JsonObject u = e.getAsJsonObject();
            if (!isDemo(u) && login.trim().equalsIgnoreCase(Http.string(u, "login"))
                    && password.equals(Http.string(u, "password"))) {
                return u;
            }
        }
        return null;
    }

    JsonObject demoUser() {
        for (JsonElement e : users()) {
            if (isDemo(e.getAsJsonObject())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    static boolean isDemo(JsonObject user) {
        JsonElement d = user.get("demo");
        return d != null && d.isJsonPrimitive() && d.getAsBoolean();
    }

    /** The user that a list of the data (ssoTokens, legacyTokens) names this token in, or null. */
    private JsonObject userWithListedToken(String list, String token) {
        for (JsonElement e : users()) {
            JsonArray tokens = e.getAsJsonObject().getAsJsonArray(list);
            if (tokens == null) {
                continue;
            }
            for (JsonElement t : tokens) {
                if (token.equals(t.getAsString())) {
                    return e.getAsJsonObject();
                }
            }
        }
        return null;
    }

    // endregion

    // region tokens, tickets, sessions

    String newToken(String prefix) {
        byte[] bytes = new byte[18];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder(prefix);
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    synchronized String issueSsoToken(JsonObject user, String deviceSerial) {
        String token = newToken("sso-");
        long ttl = intValue("ssoTokenTtlSeconds", 2592000) * 1000L;
        ssoTokens.put(token, new Grant(user, token, System.currentTimeMillis() + ttl, null, deviceSerial));
        return token;
    }

    /** The user of an SSO token: one handed out earlier and not expired, or one listed in the data. */
    synchronized JsonObject userOfSsoToken(String token) {
        Grant g = ssoTokens.get(token);
        if (g != null) {
            if (g.isValid()) {
                return g.user;
            }
            ssoTokens.remove(token);
            return null;
        }
        return userWithListedToken("ssoTokens", token);
    }

    /** The user of a one-time log-in token that the data lists (loginTokens); a used one gives null. */
    synchronized JsonObject redeemLoginToken(String token) {
        JsonObject user = token == null ? null : userWithListedToken("loginTokens", token);
        return user != null && usedLoginTokens.add(token) ? user : null;
    }

    /**
     * One-time codes that pair a device with a user, by kind and code: the code that a user's box
     * shows ("box"), the code of an SMS ("sms", after the pairing id) and a web SSO code ("oauth").
     */
    synchronized String issueCode(String kind, String prefix, JsonObject user, int digits) {
        String code;
        do {
            code = digits > 0 ? String.format("%0" + digits + "d", random.nextInt((int) Math.pow(10, digits))) : newToken("");
        } while (oneTimeCodes.containsKey(kind + ":" + prefix + code));
        oneTimeCodes.put(kind + ":" + prefix + code, user);
        return code;
    }

    /** The user of a one-time code, which is used up; null for an unknown or used one. */
    synchronized JsonObject redeemCode(String kind, String code) {
        return code == null ? null : oneTimeCodes.remove(kind + ":" + code);
    }

    /** The non-demo user with this login (or, with field "msisdn", this phone number), or null. */
    JsonObject userBy(String field, String value) {
        for (JsonElement e : users()) {
            JsonObject u = e.getAsJsonObject();
            if (value != null && !isDemo(u) && value.trim().equalsIgnoreCase(Http.string(u, field))) {
                return u;
            }
        }
        return null;
    }

    /** The user of a legacy token: one that capi handed a paired device, or one that the data lists. */
    synchronized JsonObject userOfLegacyToken(String token) {
        JsonObject issued = legacyTokens.get(token);
        return issued != null ? issued : userWithListedToken("legacyTokens", token);
    }

    /** The non-demo user with this login whose password has this MD5 (lower-case hex), or null. */
    JsonObject userByPasswordHash(String login, String md5) {
        for (JsonElement e : users()) {
            JsonObject u = e.getAsJsonObject();
            String password = Http.string(u, "password");
            if (login != null && md5 != null && password != null && !isDemo(u)
                    && login.trim().equalsIgnoreCase(Http.string(u, "login")) && md5.equalsIgnoreCase(md5Hex(password))) {
                return u;
            }
        }
        return null;
    }

    /** Pairs a device with a user: its id (the user's GUID) and a new secret. */
    synchronized String[] pair(JsonObject user, String serial) {
        String secret = newToken("");
        pairings.put(secret, new Grant(user, secret, Long.MAX_VALUE, null, serial));
        return new String[] {Http.string(user, "userGUID"), secret};
    }

    /** The pairing of this id and secret, or null. */
    synchronized Grant pairing(String id, String secret) {
        Grant p = pairings.get(secret);
        return p != null && id.equals(Http.string(p.user, "userGUID")) ? p : null;
    }

    /** A new legacy token for the user that this device is paired with, or null when it is not paired. */
    synchronized String legacyTokenOfDevice(String serial) {
        for (Grant p : pairings.values()) {
            if (serial != null && serial.equals(p.deviceSerial)) {
                String token = newToken("sapi-");
                legacyTokens.put(token, p.user);
                return token;
            }
        }
        return null;
    }

    static String md5Hex(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Revokes an SSO token and every session opened with it; true when it was known. */
    synchronized boolean revokeSsoToken(String token) {
        boolean known = ssoTokens.remove(token) != null;
        known |= sessions.values().removeIf(s -> token.equals(s.ssoToken));
        return known;
    }

    synchronized Ticket newTicket(String deviceSerial) {
        long ttl = intValue("loginTicketTtlSeconds", 600) * 1000L;
        Ticket t = new Ticket(newToken("tkt-"), System.currentTimeMillis() + ttl, deviceSerial);
        tickets.put(t.id, t);
        return t;
    }

    synchronized Ticket ticket(String id) {
        Ticket t = id == null ? null : tickets.get(id);
        if (t != null && System.currentTimeMillis() >= t.expiresAt) {
            tickets.remove(id);
            return null;
        }
        return t;
    }

    synchronized void removeTicket(String id) {
        tickets.remove(id);
    }

    synchronized Grant openSession(JsonObject user, String ssoToken, String deviceSerial) {
        long ttl = intValue("sessionTtlSeconds", 3600) * 1000L;
        Grant s = new Grant(user, newToken("ses-"), System.currentTimeMillis() + ttl, ssoToken, deviceSerial);
        sessions.put(s.token, s);
        return s;
    }

    /** The live session of this token, or null (an expired one is dropped). */
    synchronized Grant session(String token) {
        Grant s = token == null ? null : sessions.get(token);
        if (s != null && !s.isValid()) {
            sessions.remove(token);
            return null;
        }
        return s;
    }

    /** Whether this session token ended because another device removed its device. */
    synchronized boolean wasRemoved(String token) {
        return token != null && removedSessions.contains(token);
    }

    synchronized void closeSession(String token) {
        if (token != null) {
            sessions.remove(token);
        }
    }

    // endregion

    // region devices

    synchronized Map<String, JsonObject> devices(JsonObject user) {
        return devices.computeIfAbsent(Http.string(user, "login"), k -> {
            Map<String, JsonObject> byId = new LinkedHashMap<>();
            JsonArray listed = user.getAsJsonArray("devices");
            if (listed != null) {
                for (JsonElement d : listed) {
                    byId.put(Http.string(d.getAsJsonObject(), "id"), d.getAsJsonObject().deepCopy());
                }
            }
            return byId;
        });
    }

    /**
     * Registers the device that opens a session. A new device beyond the operator's deviceLimit is
     * refused (false) unless removeDevice names another removable device of the user, which is
     * logged out first.
     */
    synchronized boolean admitDevice(JsonObject user, String id, String name, String type, String removeDevice) {
        Map<String, JsonObject> byId = devices(user);
        if (id == null) {
            return true;
        }
        if (!byId.containsKey(id) && byId.size() >= intValue("deviceLimit", Integer.MAX_VALUE)) {
            JsonObject removed = removeDevice == null || removeDevice.equals(id) ? null : byId.get(removeDevice);
            if (removed == null || !removed.get("removable").getAsBoolean()) {
                return false;
            }
            removeDevice(user, removeDevice);
        }
        JsonObject device = byId.computeIfAbsent(id, k -> new JsonObject());
        device.addProperty("id", id);
        device.addProperty("name", name);
        device.addProperty("type", type);
        device.addProperty("lastActivity", Instant.now().truncatedTo(ChronoUnit.SECONDS).toString());
        device.addProperty("removable", true);
        return true;
    }

    /**
     * Logs a device out: forgets it and ends its sessions and SSO tokens. Its session tokens are
     * remembered, so that the device's next call learns that it was removed.
     */
    synchronized void removeDevice(JsonObject user, String id) {
        devices(user).remove(id);
        sessions.values().removeIf(s -> s.user == user && id.equals(s.deviceSerial) && removedSessions.add(s.token));
        ssoTokens.values().removeIf(s -> s.user == user && id.equals(s.deviceSerial));
    }

    // endregion

    // region settings

    synchronized JsonObject settings(JsonObject user) {
        String login = Http.string(user, "login");
        return settings.computeIfAbsent(login, k -> {
            JsonElement s = user.get("settings");
            return s != null && s.isJsonObject() ? s.getAsJsonObject().deepCopy() : new JsonObject();
        });
    }

    /** Merges the given keys into the user's settings and returns all of them. */
    synchronized JsonObject updateSettings(JsonObject user, JsonObject changes) {
        JsonObject s = settings(user);
        for (Map.Entry<String, JsonElement> e : changes.entrySet()) {
            s.add(e.getKey(), e.getValue().deepCopy());
            if (e.getKey().startsWith("consent.")) {
                consentGiven.put(Http.string(user, "login"), Boolean.TRUE);
            }
        }
        return s.deepCopy();
    }

    synchronized boolean hasConsentBeenGiven(JsonObject user) {
        Boolean given = consentGiven.get(Http.string(user, "login"));
        if (given != null) {
            return given;
        }
        JsonElement e = user.get("consentGiven");
        return e != null && e.isJsonPrimitive() && e.getAsBoolean();
    }

    // endregion
}
