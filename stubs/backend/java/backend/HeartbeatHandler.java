// Stand-in for the operator's stream heartbeat (stubs/backend). The play answer hands out the
// heartbeat URL and a first token (issue); GET heartbeat?heartbeattoken=T&action=START|PLAYING|END
// (the action in any case) starts, keeps up and ends that stream, answering the token for the next call and the seconds
// after which to send it. A user plays at most the operator's streamLimit streams at once: a START
// beyond it is refused (403 MAX_STREAMS). A stream that no call keeps up within twice its interval
// has ended.
package backend;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

final class HeartbeatHandler {

    /** A stream handed out to a user: started by its first call, kept up until aliveUntil. */
    private static final class Stream {
        final String login;
        boolean started;
        long aliveUntil = Long.MAX_VALUE;

        Stream(String login) {
            this.login = login;
        }
    }

    private final BackendState state;
    /** Each stream under the token that its next call must carry. */
    private final Map<String, Stream> streams = new ConcurrentHashMap<>();

    HeartbeatHandler(BackendState state) {
        this.state = state;
    }

    /** A new stream of the user: the token of its START call. */
    String issue(JsonObject user) {
        String token = UUID.randomUUID().toString();
        streams.put(token, new Stream(Http.string(user, "login")));
        return token;
    }

    /** How many streams the user with this login plays now. */
    long playing(String login) {
        long now = System.currentTimeMillis();
        return streams.values().stream().filter(s -> s.login.equals(login) && s.started && s.aliveUntil > now).count();
    }

    synchronized boolean handle(HttpExchange exchange, String method, String path) throws IOException {
        if (!path.equals("heartbeat")) {
            return false;
        }
        TvApiHandler.requireMethod(method, "GET");
        String action = String.valueOf(Http.queryValue(exchange, "action")).toUpperCase(Locale.ROOT);
        Stream stream = streams.remove(String.valueOf(Http.queryValue(exchange, "heartbeattoken")));
        if (stream == null || stream.started == action.equals("START") || stream.aliveUntil < System.currentTimeMillis()) {
            throw Http.error(403, "INVALID_HEARTBEAT", "No stream plays under this heartbeat token", "sg.ui.error.something.wrong", false);
        }
        int seconds = state.operator().get("heartbeatSeconds").getAsInt();
        if (action.equals("START")) {
            if (playing(stream.login) >= state.operator().get("streamLimit").getAsInt()) {
                throw Http.error(403, "MAX_STREAMS", "The user plays the most streams at once that the operator allows",
                        "sg.ui.error.heartbeat.max_streams", false);
            }
            stream.started = true;
        }
        // END ends the stream: the token that it answers as well carries no call.
        String next = UUID.randomUUID().toString();
        if (!action.equals("END")) {
            stream.aliveUntil = System.currentTimeMillis() + 2000L * seconds;
            streams.put(next, stream);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("heartbeatToken", next);
        answer.addProperty("nextAfter", seconds);
        Http.send(exchange, 200, answer);
        return true;
    }
}
