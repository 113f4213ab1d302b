// Stand-in for the operator's legacy IDX servers (stubs/backend): the index (idx.aspx) that tells
// the app where its log-in server is; the stand-in is that server too.
package backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

final class IdxHandler {

    private final BackendServer server;

    IdxHandler(BackendServer server) {
        this.server = server;
    }

    boolean handle(HttpExchange exchange, String method, String path) throws IOException {
        if (path.equals("idx.aspx")) {
            TvApiHandler.requireMethod(method, "GET");
            // The base URL of the IDX log-in server for this device (query zs: the device's IDX
            // id): this server, under the host name that the app used for the index.
            String host = exchange.getRequestHeaders().getFirst("Host");
            sendText(exchange, host == null ? server.baseUrl() : server.baseUrl().replace("127.0.0.1:" + server.port(), host));
            return true;
        }
        return false;
    }

    static void sendText(HttpExchange exchange, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
    }
}
