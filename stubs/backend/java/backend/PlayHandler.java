// Stand-in for the operator's TV API (stubs/backend): playback. POST assets/{id}/play hands out the
// media URL of an asset that the user's entitlements name or one of their offers holds a deal for,
// with the user's unfinished stop marker to resume from and its heartbeat, else refuses it; POST
// assets/{id}/trailer needs no deal; GET assets/{id}/blackouts has none; GET
// media/{id}.wav is the stream: a minute of silence as a WAV file of the stand-in's own
// making, which the app's player (ExoPlayer) loads as a progressive stream, from a byte on when it seeks;
// after its first seconds it comes a little faster than its own rate.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.Set;

final class PlayHandler {

    private static final int SAMPLE_RATE = 8000;
    private static final int SECONDS = 60;
    /** Seconds of the stream sent at once before the rest comes at its own rate. */
    private static final int BURST_SECONDS = 3;

    private final TvApiHandler tvApi;
    private final CatalogueHandler catalogue;
    private final UserItemsHandler userItems;
    private final BackendServer server;

    /** Per asset, the byte from which each request of its stream asked it (0: from the start). */
    final Map<String, List<Long>> mediaOffsets = new ConcurrentHashMap<>();
    /** The offline playback sessions that the app reported (downloadplaybackstats), each as its JSON. */
    final List<String> downloadPlaybackSessions = new CopyOnWriteArrayList<>();
    /** While set, downloads stall after their first second, as on a network that has stopped. */
    volatile boolean downloadsStalled;

    PlayHandler(TvApiHandler tvApi, CatalogueHandler catalogue, UserItemsHandler userItems, BackendServer server) {
        this.tvApi = tvApi;
        this.catalogue = catalogue;
        this.userItems = userItems;
        this.server = server;
    }

    boolean handle(HttpExchange exchange, String method, String path) throws IOException {
        if (path.startsWith("assets/") && (path.endsWith("/play") || path.endsWith("/trailer") || path.endsWith("/download"))) {
            TvApiHandler.requireMethod(method, "POST");
            BackendState.Grant session = tvApi.requireSession(exchange);
            JsonObject asset = catalogue.asset(path.split("/")[1]);
            boolean trailer = path.endsWith("/trailer");
            if (!trailer && !entitled(session.user, asset)) {
                throw Http.error(403, "NOT_ENTITLED", "The user's offers hold no deal for this asset", "sg.ui.error.not_entitled", false);
            }
            JsonObject media = new JsonObject();
            boolean download = path.endsWith("/download");
            // A download is fetched whole, as fast as the network brings it.
            media.addProperty("url", server.baseUrl() + "media/" + Http.string(asset, "id") + ".wav" + (download ? "?download" : ""));
            if (download) {
                // The licence server of the download (the stream is not encrypted: the app asks it for no key).
                JsonObject drm = new JsonObject();
                drm.addProperty("licenseUrl", server.baseUrl() + "licence");
                media.add("drm", drm);
                media.addProperty("statsBlob", "download:" + Http.string(asset, "id") + ":" + Http.string(session.user, "login"));
            }
            media.addProperty("mediaType", "PROGRESSIVE");
            media.addProperty("statsAssetType", Http.string(asset, "type"));
            if (!trailer && !download) {
                media.addProperty("heartbeatUrl", server.baseUrl() + "heartbeat");
                media.addProperty("heartbeatToken", server.heartbeat.issue(session.user));
            }
            // Subtitles in the asset's languages (SubRip, the side-loaded kind the player merges), loaded beside the stream.
            JsonArray subtitles = new JsonArray();
            for (String language : Http.strings(asset.getAsJsonArray("subtitleLanguages"))) {
                JsonObject subtitle = new JsonObject();
                subtitle.addProperty("url", server.baseUrl() + "media/" + Http.string(asset, "id") + "." + language + ".srt");
                subtitle.addProperty("language", language);
                subtitle.addProperty("type", "SRT");
                subtitles.add(subtitle);
            }
            media.add("subtitles", subtitles);
            JsonObject marker = trailer ? null : userItems.unfinishedMarker(Http.string(session.user, "login"), Http.string(asset, "id"));
            if (marker != null) {
                media.add("marker", marker.deepCopy());
            }
            Http.send(exchange, 200, media);
        } else if (path.equals("downloadplaybackstats")) {
            TvApiHandler.requireMethod(method, "POST");
            tvApi.requireSession(exchange);
            Http.jsonObject(Http.readBody(exchange)).getAsJsonArray("sessions").forEach(session -> downloadPlaybackSessions.add(session.toString()));
            Http.send(exchange, 200, new JsonObject());
        } else if (path.startsWith("assets/") && path.endsWith("/blackouts")) {
            TvApiHandler.requireMethod(method, "GET");
            tvApi.requireSession(exchange);
            JsonObject blackouts = new JsonObject();
            blackouts.add("intervals", new JsonArray());
            Http.send(exchange, 200, blackouts);
        } else if (path.startsWith("media/") && path.endsWith(".srt")) {
            TvApiHandler.requireMethod(method, "GET");
            // media/{id}.{language}.srt: one cue over the whole stream, the asset's description.
            String[] name = path.substring("media/".length()).split("\\.");
            String cue = "1\n00:00:00,000 --> 00:01:00,000\n" + Http.string(catalogue.asset(name[0]), "desc") + "\n";
            byte[] srt = cue.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/x-subrip");
            exchange.sendResponseHeaders(200, srt.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(srt);
            }
        } else if (path.startsWith("media/") && path.endsWith(".wav")) {
            TvApiHandler.requireMethod(method, "GET");
            String id = Http.string(catalogue.asset(path.substring("media/".length(), path.length() - ".wav".length())), "id");
            byte[] wav = silence();
            // A seek asks from a byte on ("Range: bytes=FROM-"): the rest of the file, as partial content.
            String range = exchange.getRequestHeaders().getFirst("Range");
            int from = range != null && range.matches("bytes=\\d+-") ? Integer.parseInt(range.substring(6, range.length() - 1)) : 0;
            from = from < wav.length ? from : 0;
            mediaOffsets.computeIfAbsent(id, k -> new CopyOnWriteArrayList<>()).add((long) from);
            exchange.getResponseHeaders().set("Content-Type", "audio/wav");
            if (from > 0) {
                exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (wav.length - 1) + "/" + wav.length);
            }
            exchange.sendResponseHeaders(from > 0 ? 206 : 200, wav.length - from);
            // A little faster than the stream's own rate after the first seconds, as a network would bring it, so the player
            // plays it in time.
            int second = SAMPLE_RATE * 2;
            try (OutputStream out = exchange.getResponseBody()) {
                for (int at = from, sent = 0; at < wav.length; at += second, sent++) {
                    if (sent >= BURST_SECONDS && exchange.getRequestURI().getQuery() == null) {
                        Thread.sleep(800);
                    }
                    while (sent > 0 && downloadsStalled && exchange.getRequestURI().getQuery() != null) {
                        Thread.sleep(50);
                    }
                    out.write(wav, at, Math.min(second, wav.length - at));
                    out.flush();
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } else {
            return false;
        }
        return true;
    }

    /** Whether the user's entitlements name the asset, or one of their offers holds one of its deals. */
    private static boolean entitled(JsonObject user, JsonObject asset) {
        Set<String> offers = new HashSet<>();
        JsonElement entitlements = user.get("entitlements");
        for (String list : new String[] {"offers", "assets"}) {
            if (entitlements != null && entitlements.getAsJsonObject().has(list)) {
                entitlements.getAsJsonObject().getAsJsonArray(list).forEach(o -> offers.add(list + ":" + Http.string(o.getAsJsonObject(), "id")));
            }
        }
        if (offers.contains("assets:" + Http.string(asset, "id"))) {
            return true;
        }
        JsonArray deals = asset.getAsJsonArray("deals");
        for (JsonElement deal : deals == null ? new JsonArray() : deals) {
            if (offers.contains("offers:" + Http.string(deal.getAsJsonObject(), "offer"))) {
                return true;
            }
        }
        return false;
    }

    /** A mono 16-bit PCM WAV file of silence. */
    private static byte[] silence() {
        int dataSize = SAMPLE_RATE * 2 * SECONDS;
        ByteBuffer wav = ByteBuffer.allocate(44 + dataSize).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes()).putInt(36 + dataSize).put("WAVE".getBytes());
        wav.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2).putShort((short) 2).putShort((short) 16);
        wav.put("data".getBytes()).putInt(dataSize);
        return wav.array();
    }
}
