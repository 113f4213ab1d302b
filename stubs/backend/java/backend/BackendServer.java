// Stand-in for the operator's TV API (stubs/backend): a small HTTP server on 127.0.0.1 that answers
// the calls of the app's start from stubs/backend/data/backend.json. The app reaches it through
// its TV API endpoint (the custom endpoint preference, or FeatureConfig.tvapiEndpoint), set to
// baseUrl(), e.g. http://127.0.0.1:PORT/v1/.
package backend;

import com.google.gson.JsonElement;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BackendServer implements AutoCloseable {

    private final HttpServer http;
    /** The TLS listener of the legacy IDX log-in server (the app calls it over https). */
    private final HttpsServer https;
    private final ExecutorService executor;
    private final BackendState state;
    private final TvApiHandler tvApi;
    private final AuthHandler auth;
    private final IdxHandler idx;
    private final CatalogueHandler catalogue;
    private final UserItemsHandler userItems;
    private final LiveHandler live;
    private final MessageQueue messageQueue;
    private final PlayHandler play;
    final HeartbeatHandler heartbeat;
    final FingerprintHandler fingerprint;
    final MembersHandler members;
    private final MessagesHandler messages;
    private final Map<String, String> smsCodes = new ConcurrentHashMap<>();

    private BackendServer(HttpServer http, HttpsServer https, ExecutorService executor, BackendState state, MessageQueue messageQueue) {
        this.messageQueue = messageQueue;
        this.http = http;
        this.https = https;
        this.executor = executor;
        this.state = state;
        this.tvApi = new TvApiHandler(state, this);
        this.auth = new AuthHandler(state);
        this.idx = new IdxHandler(this, state);
        this.catalogue = new CatalogueHandler(state, tvApi);
        this.userItems = new UserItemsHandler(tvApi, catalogue, messageQueue);
        this.live = new LiveHandler(state, tvApi, catalogue);
        this.play = new PlayHandler(tvApi, catalogue, userItems, this);
        this.heartbeat = new HeartbeatHandler(state);
        this.fingerprint = new FingerprintHandler(state);
        this.members = new MembersHandler(tvApi, state, this);
        this.messages = new MessagesHandler(state, this, tvApi);
    }

    /** Starts the server on 127.0.0.1 at port (0 picks a free port). */
    public static BackendServer start(int port) {
        BackendState state = BackendState.load();
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            ExecutorService executor = Executors.newFixedThreadPool(8, r -> {
                Thread t = new Thread(r, "backend-stand-in");
                t.setDaemon(true);
                return t;
            });
            http.setExecutor(executor);
            HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            SSLContext tls = tlsContext();
            https.setHttpsConfigurator(new HttpsConfigurator(tls));
            https.setExecutor(executor);
            BackendServer server = new BackendServer(http, https, executor, state, new MessageQueue(state, tls));
            http.createContext("/", server::dispatch);
            https.createContext("/", server::dispatch);
            http.start();
            https.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException("The backend stand-in cannot listen on port " + port, e);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("The backend stand-in's TLS certificate cannot be loaded", e);
        }
    }

    /** The certificate of "localhost" (stand-in.p12 beside backend.json, password stand-in), which the tests trust. */
    private static SSLContext tlsContext() throws IOException, GeneralSecurityException {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = BackendServer.class.getResourceAsStream("/stand-in.p12")) {
            keys.load(in, "stand-in".toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, "stand-in".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), null, null);
        return context;
    }

    /** The base URL of the legacy IDX log-in server: https://localhost:PORT/ plus the API path. */
    public String idxLoginUrl() {
        return "https://localhost:" + https.getAddress().getPort() + "/" + state.apiPath();
    }

    /** Whether a device of the user with this login has the message queue open. */
    public boolean messageQueueOpen(String login) {
        return messageQueue.isOpen(login);
    }

    /** The message queue's web socket URL, with the [TOKEN] placeholder. */
    String messageQueueUrl() {
        return messageQueue.url();
    }

    /** The base URL of the marketing-message service (Zenvoto) that the app's messaging SDK calls: http://127.0.0.1:PORT/zenvoto/. */
    public String messagingUrl() {
        return "http://127.0.0.1:" + port() + "/zenvoto/";
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The TV API base URL: http://127.0.0.1:PORT/ plus the API path of the data (v1/). */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/" + state.apiPath();
    }

    /**
     * Makes the stand-in a legacy IDX deployment: provision hands out no TV API authenticator, so
     * the app logs in through the IDX calls. (main: a second argument "legacy".)
     */
    public BackendServer legacyLogIn() {
        state.setLegacyLogIn(true);
        return this;
    }

    /**
     * Makes the tvapi_sso authenticator the provision's default in place of m7_sso: the TV API's own
     * log-in form and the account functions (Account, Change) that show and change the account in
     * the app. (main: a second argument "tvapi_sso".)
     */
    public BackendServer tvApiSsoLogIn() {
        for (JsonElement a : state.operator().getAsJsonArray("authenticators")) {
            a.getAsJsonObject().addProperty("default", Http.string(a.getAsJsonObject(), "type").equals("tvapi_sso"));
        }
        return this;
    }

    /** The operator offers members (profiles) from now on, as its provision says. (main: a second argument "members".) */
    public BackendServer membersOn() {
        state.operator().getAsJsonObject("parameters").addProperty("members.enabled", true);
        return this;
    }

    /** The operator asks for at least this app version code from now on, as its sessions say. */
    public BackendServer requireAppVersion(int minVersion) {
        state.operator().getAsJsonObject("appVersions").addProperty("minVersion", String.valueOf(minVersion));
        messageQueue.notify(null, "profile");
        return this;
    }

    /** The pairing code that the box of the user with this login shows now (one-time, 4 digits). */
    public String boxPairingCode(String login) {
        return state.issueCode("box", "", state.userBy("login", login), 4);
    }

    /** What the app sent on its message-queue sockets (quality-of-service reports, playback events), in order. */
    public java.util.List<String> messageQueueReceived() {
        return messageQueue.received;
    }

    /** The byte offsets from which the player asked the asset's stream, a request each (0: from the start). */
    public java.util.List<Long> mediaOffsets(String assetId) {
        return play.mediaOffsets.getOrDefault(assetId, java.util.List.of());
    }

    /** The offline playback sessions that the app reported, each as its JSON (statsBlob, duration, ...). */
    public java.util.List<String> downloadPlaybackSessions() {
        return play.downloadPlaybackSessions;
    }

    /** Downloads stall after their first second (true), as on a network that has stopped, or go on (false). */
    public void stallDownloads(boolean stalled) {
        play.downloadsStalled = stalled;
    }

    /** Saving settings fails (true), as on a server that is down for maintenance, or works (false). */
    public void refuseSettings(boolean refused) {
        tvApi.settingsRefused = refused;
    }

    /** A screen (a TV of the given serial) shows a QR code to be paired: the code that it holds. */
    public String screenShowsPairingCode(String serial, String name) {
        return tvApi.newPairingCode(serial, name, "SmartTV");
    }

    /** The products of the store orders that the operator's receipt check refused (unpaid). */
    public java.util.List<String> refusedOrders() {
        return auth.refusedOrders;
    }

    /** How many streams the user with this login plays now, as their heartbeats keep them up. */
    public long streamsPlaying(String login) {
        return heartbeat.playing(login);
    }

    /** The operator blocks the subscriber: the fingerprint service lists them from now on. */
    public void blockSubscriber(String subscriberId) {
        fingerprint.blocked.add(subscriberId);
    }

    /** The members of the user with this login (JSON), as the members call lists them. */
    public String membersOf(String login) {
        return members.list(login);
    }

    /** The member that the last session of the user with this login asked for ("0": the account's own). */
    public String sessionMember(String login) {
        return members.sessionMembers.get(login);
    }

    /** The inbox of the user with this login (JSON): the messages with their tags. */
    public String inboxOf(String login) {
        return String.valueOf(state.userBy("login", login).get("inbox"));
    }

    /** The push token that the app registered for the user with this login, or null. */
    public String pushToken(String login) {
        return messages.pushTokens.get(login);
    }

    /** The settings that the user with this login has saved (JSON), as the settings call answers them. */
    public String settingsOf(String login) {
        return state.settings(state.userBy("login", login)).toString();
    }

    /** The stand-in sends no SMS: the code for this number is printed and kept for the tests. */
    void smsSent(String msisdn, String code) {
        System.out.println("[backend] SMS not sent, code for " + msisdn + ": " + code);
        smsCodes.put(msisdn, code);
    }

    /** The last SMS code for this phone number, or null. */
    public String smsCode(String msisdn) {
        return smsCodes.get(msisdn);
    }

    /** Stops the server, so that a test can hold it in use { }. */
    @Override
    public void close() {
        stop();
    }

    public void stop() {
        http.stop(0);
        https.stop(0);
        messageQueue.stop();
        executor.shutdownNow();
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod().toUpperCase();
            String fullPath = exchange.getRequestURI().getPath();
            System.out.println("[backend] " + method + " " + fullPath);
            String prefix = "/" + state.apiPath();
            boolean handled = false;
            if (fullPath.startsWith(prefix)) {
                String path = fullPath.substring(prefix.length());
                handled = tvApi.handle(exchange, method, path) || auth.handle(exchange, method, path)
                        || idx.handle(exchange, method, path) || catalogue.handle(exchange, method, path)
                        || userItems.handle(exchange, method, path) || live.handle(exchange, method, path)
                        || play.handle(exchange, method, path) || heartbeat.handle(exchange, method, path)
                        || fingerprint.handle(exchange, method, path) || members.handle(exchange, method, path)
                        || messages.handleLink(exchange, method, path) || messages.handlePushRegistration(exchange, method, path);
            } else if (fullPath.startsWith("/zenvoto/")) {
                handled = messages.handle(exchange, method, fullPath.substring("/zenvoto/".length()));
            }
            if (!handled) {
                throw Http.error(404, "NOT_FOUND", "No such call: " + method + " " + fullPath, null, false);
            }
        } catch (Http.ApiError e) {
            System.out.println("[backend]   -> " + e.status + " " + e.body);
            Http.send(exchange, e.status, e.body);
        } catch (RuntimeException e) {
            e.printStackTrace();
            Http.send(exchange, 500, Http.error(500, "INTERNAL", String.valueOf(e.getMessage()),
                    "sg.ui.error.something.wrong", false).body);
        } finally {
            exchange.close();
        }
    }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        BackendServer server = start(port);
        if (args.length > 1 && args[1].equals("legacy")) {
            server.legacyLogIn();
        } else if (args.length > 1 && args[1].equals("tvapi_sso")) {
            server.tvApiSsoLogIn();
        } else if (args.length > 1 && args[1].equals("members")) {
            server.membersOn();
        }
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println(server.baseUrl());
        System.out.flush();
        Thread.currentThread().join();
    }
}
