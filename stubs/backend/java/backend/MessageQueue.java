// Stand-in for the operator's message queue (stubs/backend): a web socket over TLS (okhttp's
// MockWebServer, with the stand-in's certificate) that a session's token opens. When a user's data
// changes, each socket of that user gets a notify message naming what changed (the app's
// NotifySource: profile, reminders, recordings, ...), and the app reloads it.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.net.ssl.SSLContext;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

final class MessageQueue {

    private final MockWebServer server = new MockWebServer();
    /** What the users' devices sent on their sockets (quality-of-service reports, playback events), in order. */
    final List<String> received = new CopyOnWriteArrayList<>();
    /** The open sockets by user login. */
    private final Map<String, Set<WebSocket>> sockets = new ConcurrentHashMap<>();

    MessageQueue(BackendState state, SSLContext tls) {
        server.useHttps(tls.getSocketFactory(), false);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                BackendState.Grant session = state.session(request.getRequestUrl().queryParameter("token"));
                if (session == null) {
                    return new MockResponse().setResponseCode(401);
                }
                String login = Http.string(session.user, "login");
                return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
                    @Override
                    public void onOpen(WebSocket socket, Response response) {
                        sockets.computeIfAbsent(login, k -> ConcurrentHashMap.newKeySet()).add(socket);
                    }

                    @Override
                    public void onMessage(WebSocket socket, String text) {
                        System.out.println("[backend] message queue from " + login + ": " + text);
                        received.add(text);
                    }

                    @Override
                    public void onClosing(WebSocket socket, int code, String reason) {
                        sockets.getOrDefault(login, Set.of()).remove(socket);
                        socket.close(1000, null);
                    }

                    @Override
                    public void onFailure(WebSocket socket, Throwable t, Response response) {
                        sockets.getOrDefault(login, Set.of()).remove(socket);
                    }
                });
            }
        });
        try {
            server.start(InetAddress.getLoopbackAddress(), 0);
        } catch (IOException e) {
            throw new UncheckedIOException("The message queue stand-in cannot listen", e);
        }
    }

    /** The socket's URL as provision hands it out: the app puts its session token in place of [TOKEN]. */
    String url() {
        return "wss://localhost:" + server.getPort() + "/mq?token=[TOKEN]";
    }

    boolean isOpen(String login) {
        return !sockets.getOrDefault(login, Set.of()).isEmpty();
    }

    /** Tells the user's open sockets (all users' when login is null) that source changed. */
    void notify(String login, String source) {
        JsonObject params = new JsonObject();
        params.addProperty("source", source);
        params.add("assets", new JsonArray());
        JsonObject data = new JsonObject();
        data.add("params", params);
        JsonObject message = new JsonObject();
        message.addProperty("type", "notify");
        message.add("data", data);
        System.out.println("[backend] message queue: " + message);
        sockets.forEach((user, open) -> {
            if (login == null || login.equals(user)) {
                open.forEach(socket -> socket.send(message.toString()));
            }
        });
    }

    void stop() {
        try {
            server.shutdown();
        } catch (IOException ignored) {
            // already down
        }
    }
}
