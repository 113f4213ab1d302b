// Stand-in for the operator's TV API (stubs/backend): the account's members (profiles). GET, POST
// members, PUT and DELETE members/{id} keep each user's members (copied from backend.json
// users[].members on first use, after "0", the account's own member, which stays); GET member_icons
// lists the avatars, served as media/avatar-N.png (a plain coloured square of the stand-in's own
// making). A session asks for a member (LocalSessionId), which must be one of the user's.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.imageio.ImageIO;

final class MembersHandler {

    private static final Color[] AVATAR_COLOURS = {new Color(0xC62828), new Color(0x2E7D32), new Color(0x1565C0), new Color(0xF9A825)};

    private final TvApiHandler tvApi;
    private final BackendState state;
    private final BackendServer server;
    /** Each user's members by login, then by id. */
    private final Map<String, Map<String, JsonObject>> members = new LinkedHashMap<>();
    /** The member that each user's last session asked for. */
    final Map<String, String> sessionMembers = new LinkedHashMap<>();

    MembersHandler(TvApiHandler tvApi, BackendState state, BackendServer server) {
        this.tvApi = tvApi;
        this.state = state;
        this.server = server;
    }

    synchronized boolean handle(HttpExchange exchange, String method, String path) throws IOException {
        if (path.startsWith("media/avatar-")) {
            TvApiHandler.requireMethod(method, "GET");
            int n = Integer.parseInt(path.substring("media/avatar-".length(), path.length() - ".png".length()));
            BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics g = image.getGraphics();
            g.setColor(AVATAR_COLOURS[n % AVATAR_COLOURS.length]);
            g.fillRect(0, 0, 64, 64);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, png.size());
            try (OutputStream out = exchange.getResponseBody()) {
                png.writeTo(out);
            }
            return true;
        }
        if (!path.equals("members") && !path.startsWith("members/") && !path.equals("member_icons")) {
            return false;
        }
        JsonObject user = tvApi.requireSession(exchange).user;
        Map<String, JsonObject> own = of(user);
        if (path.equals("member_icons")) {
            TvApiHandler.requireMethod(method, "GET");
            JsonArray icons = new JsonArray();
            for (int n = 0; n < AVATAR_COLOURS.length; n++) {
                icons.add(server.baseUrl() + "media/avatar-" + n + ".png");
            }
            JsonObject answer = new JsonObject();
            answer.add("icons", icons);
            Http.send(exchange, 200, answer);
        } else if (path.equals("members") && method.equals("GET")) {
            JsonObject answer = new JsonObject();
            JsonArray list = new JsonArray();
            own.values().forEach(list::add);
            answer.add("members", list);
            answer.addProperty("maxMembers", state.operator().get("maxMembers").getAsInt());
            Http.send(exchange, 200, answer);
        } else if (path.equals("members")) {
            TvApiHandler.requireMethod(method, "POST");
            if (own.size() >= state.operator().get("maxMembers").getAsInt()) {
                throw Http.error(403, "MAX_MEMBERS", "The account has the most members it may have", "sg.ui.error.member.max", false);
            }
            int id = own.keySet().stream().mapToInt(Integer::parseInt).max().orElse(0) + 1;
            JsonObject member = new JsonObject();
            member.addProperty("id", String.valueOf(id));
            member.addProperty("label", "member");
            own.put(String.valueOf(id), fill(member, Http.jsonObject(Http.readBody(exchange))));
            Http.send(exchange, 200, member);
        } else {
            String id = path.substring("members/".length());
            JsonObject member = own.get(id);
            if (member == null) {
                throw Http.error(404, "NO_SUCH_MEMBER", "No such member", null, false);
            }
            if (method.equals("DELETE")) {
                if (id.equals("0")) {
                    throw Http.error(403, "DEFAULT_MEMBER", "The account's own member stays", "sg.ui.error.something.wrong", false);
                }
                own.remove(id);
                Http.send(exchange, 200, new JsonObject());
            } else {
                TvApiHandler.requireMethod(method, "PUT");
                Http.send(exchange, 200, fill(member, Http.jsonObject(Http.readBody(exchange))));
            }
        }
        return true;
    }

    /** The members of the user with this login, as GET members lists them (JSON). */
    synchronized String list(String login) {
        JsonArray list = new JsonArray();
        of(state.userBy("login", login)).values().forEach(list::add);
        return list.toString();
    }

    /** Checks the member that a new session of the user asks for ("0" or none: the account's own). */
    synchronized void checkSessionMember(JsonObject user, String memberId) {
        if (memberId != null && !memberId.isEmpty() && !of(user).containsKey(memberId)) {
            throw Http.error(404, "NO_SUCH_MEMBER", "No such member", null, false);
        }
        sessionMembers.put(Http.string(user, "login"), memberId == null || memberId.isEmpty() ? "0" : memberId);
    }

    /** The name (required), kids flag and avatar of a member's form. */
    private static JsonObject fill(JsonObject member, JsonObject form) {
        String name = Http.string(form, "name");
        if (name == null || name.isBlank()) {
            throw Http.error(400, "NAME_REQUIRED", "A member needs a name", "sg.ui.member.name.required", false);
        }
        member.addProperty("name", name);
        member.addProperty("kids", form.has("kids") && form.get("kids").getAsBoolean());
        member.addProperty("icon", Http.string(form, "icon"));
        return member;
    }

    private Map<String, JsonObject> of(JsonObject user) {
        return members.computeIfAbsent(Http.string(user, "login"), login -> {
            Map<String, JsonObject> own = new LinkedHashMap<>();
            // The account's own member, under the name that the app translates.
            JsonObject self = new JsonObject();
            self.addProperty("id", "0");
            self.addProperty("name", "sg.ui.member.default.name");
            self.addProperty("label", "default");
            self.addProperty("kids", false);
            self.addProperty("icon", server.baseUrl() + "media/avatar-0.png");
            own.put("0", self);
            JsonElement data = user.get("members");
            if (data != null) {
                for (JsonElement m : data.getAsJsonArray()) {
                    JsonObject member = m.getAsJsonObject().deepCopy();
                    member.addProperty("icon", server.baseUrl() + Http.string(member, "icon"));
                    own.put(Http.string(member, "id"), member);
                }
            }
            return own;
        });
    }
}
