// Stand-in for the operator's TV API (stubs/backend): the authentication functions that provision
// hands out (auth/login, auth/demo, auth/token, auth/migrate, auth/logout, auth/account, auth/change) and the M7 SOAP single sign-on service of the
// m7_sso authenticator (sso/SingleSignOnService.svc, call AuthenticateSSOUser). They answer the app's AuthenticationResponse
// (model tvapi_login/response); a Success carries the SSO token that POST session takes as ExpToken.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class AuthHandler {

    /** The path of the SOAP single sign-on service, handed out as the Login function's ssoService. */
    static final String SSO_SERVICE = "sso/SingleSignOnService.svc";

    private final BackendState state;

    AuthHandler(BackendState state) {
        this.state = state;
    }

    boolean handle(HttpExchange exchange, String method, String path) throws IOException {
        if (path.equals(SSO_SERVICE)) {
            TvApiHandler.requireMethod(method, "POST");
            authenticateSsoUser(exchange, new String(Http.readBody(exchange), StandardCharsets.UTF_8));
            return true;
        }
        if (path.equals("auth/packages")) {
            TvApiHandler.requireMethod(method, "GET");
            packages(exchange);
            return true;
        }
        if (path.equals("auth/receipt")) {
            TvApiHandler.requireMethod(method, "POST");
            receipt(exchange, Http.jsonObject(Http.readBody(exchange)));
            return true;
        }
        if (path.equals("auth/account") || path.equals("auth/change")) {
            TvApiHandler.requireMethod(method, "POST");
            account(exchange, path, Http.jsonObject(Http.readBody(exchange)));
            return true;
        }
        if (!path.equals("auth/login") && !path.equals("auth/demo") && !path.equals("auth/logout") && !path.equals("auth/token")
                && !path.equals("auth/migrate")) {
            return false;
        }
        TvApiHandler.requireMethod(method, "POST");
        byte[] raw = Http.readBody(exchange);
        if (path.equals("auth/logout")) {
            logout(exchange);
            return true;
        }
        // Login and Demo are CLIENT_SECRET functions: the app signs them (app/auth2/AuthInterceptor.kt).
        Http.checkClientSignature(exchange, raw, state);
        JsonObject request = Http.jsonObject(raw);
        if (path.equals("auth/demo")) {
            demo(exchange, request);
        } else if (path.equals("auth/token")) {
            loginByToken(exchange, request);
        } else if (path.equals("auth/migrate")) {
            migrateLogin(exchange, request);
        } else if (request.has("ticket")) {
            proceedLogin(exchange, request);
        } else {
            firstLogin(exchange, request);
        }
        return true;
    }

    /** The products of the orders that the receipt check refused, in order. */
    final java.util.List<String> refusedOrders = new java.util.concurrent.CopyOnWriteArrayList<>();

    /** Packages (GET, PackagesResponse): the operator's packages with their plans. */
    private void packages(HttpExchange exchange) throws IOException {
        JsonArray packages = new JsonArray();
        state.operator().getAsJsonArray("packages").forEach(p -> {
            JsonObject copy = p.getAsJsonObject().deepCopy();
            copy.remove("offer");
            copy.addProperty("current", false);
            packages.add(copy);
        });
        JsonObject data = new JsonObject();
        data.add("packages", packages);
        JsonObject r = new JsonObject();
        r.addProperty("statusCode", "OK");
        r.addProperty("result", "success");
        r.add("packagesData", data);
        Http.send(exchange, 200, r);
    }

    /**
     * Receipt (POST paymentData: the store's order): an order that the store has not been paid for
     * is refused (PurchaseResponse without a refresh token).
     */
    private void receipt(HttpExchange exchange, JsonObject request) throws IOException {
        JsonElement payment = request.get("paymentData");
        String purchase = payment != null && payment.isJsonObject() ? Http.string(payment.getAsJsonObject(), "purchase") : null;
        JsonObject order = purchase == null ? new JsonObject() : Http.jsonObject(purchase.getBytes(StandardCharsets.UTF_8));
        JsonObject r = new JsonObject();
        if (!"PURCHASED".equals(Http.string(order, "purchaseState"))) {
            refusedOrders.add(Http.string(order, "productId"));
            r.addProperty("statusCode", "PAYMENT_NOT_COMPLETED");
            r.addProperty("label", "sg.ui.payment.not_paid");
        } else {
            r.addProperty("statusCode", "OK");
        }
        Http.send(exchange, 200, r);
    }

    /** First request (FirstLoginRequest): a ticket and the form to fill in. */
    private void firstLogin(HttpExchange exchange, JsonObject request) throws IOException {
        TvApiHandler.checkProvisionData(Http.string(request, "provisionData"));
        BackendState.Ticket ticket = state.newTicket(deviceSerial(request));
        Http.send(exchange, 200, loginForm(ticket, null));
    }

    /** Next request (ProceedLoginRequest): the ticket and the user's input by key. */
    private void proceedLogin(HttpExchange exchange, JsonObject request) throws IOException {
        String ticketId = Http.string(request, "ticket");
        BackendState.Ticket ticket = state.ticket(ticketId);
        if (ticket == null) {
            ticketExpired(exchange);
            return;
        }
        JsonObject input = request.has("input") && request.get("input").isJsonObject()
                ? request.getAsJsonObject("input") : new JsonObject();
        JsonObject user = state.userByPassword(Http.string(input, "username"), Http.string(input, "password"));
        if (user == null) {
            // The same ticket stays valid for another try.
            Http.send(exchange, 200, loginForm(ticket, "sg.ui.signin.wrong_username_password"));
            return;
        }
        state.removeTicket(ticketId);
        Http.send(exchange, 200, success(state.issueSsoToken(user, ticket.deviceSerial)));
    }

    private static void ticketExpired(HttpExchange exchange) throws IOException {
        JsonObject error = result("Error");
        error.addProperty("errorCode", "TICKET_EXPIRED");
        error.addProperty("message", "Unknown or expired log-in ticket");
        error.addProperty("label", "sg.ui.error.something.wrong");
        Http.send(exchange, 400, error);
    }

    /**
     * Account and Change of the tvapi_sso authenticator (SSO_TOKEN functions: "Authorization:
     * Bearer SSO-token"). Account answers Proceed with the user's account data (AccountBody); Change
     * first answers the form of one changeable field ({"input": {"key": field}}), then saves the
     * filled-in form (ticket and input); a new password needs the current one.
     */
    private void account(HttpExchange exchange, String path, JsonObject request) throws IOException {
        String token = Http.bearer(exchange);
        JsonObject user = token == null ? null : state.userOfSsoToken(token);
        if (user == null) {
            throw Http.error(401, "INVALID_TOKEN", "Invalid token", "sg.ui.error.invalid_token", true);
        }
        JsonObject input = request.has("input") && request.get("input").isJsonObject()
                ? request.getAsJsonObject("input") : new JsonObject();
        if (path.equals("auth/account")) {
            JsonObject account = new JsonObject();
            account.add("name", accountField(null, null, Http.string(user, "userName")));
            account.add("mobile", accountField("mobile", "sg.ui.account.mobile", Http.string(user, "msisdn")));
            account.add("email", accountField("email", "sg.ui.account.email", Http.string(user, "email")));
            account.add("password", accountField("password", "sg.ui.account.password", null));
            JsonObject r = result("Proceed");
            r.add("account", account);
            Http.send(exchange, 200, r);
            return;
        }
        String ticketId = Http.string(request, "ticket");
        if (ticketId == null) {
            String key = Http.string(input, "key");
            JsonArray inputs = new JsonArray();
            if ("email".equals(key)) {
                inputs.add(input("email", "Text", "Email", "sg.ui.account.email"));
                inputs.get(0).getAsJsonObject().addProperty("value", Http.string(user, "email"));
            } else if ("mobile".equals(key)) {
                inputs.add(input("mobile", "Text", "Numeric", "sg.ui.account.mobile"));
                inputs.get(0).getAsJsonObject().addProperty("value", Http.string(user, "msisdn"));
            } else if ("password".equals(key)) {
                inputs.add(input("currentPassword", "Password", null, "sg.ui.account.password.current"));
                inputs.add(input("password", "Password", null, "sg.ui.password.label"));
            } else {
                throw Http.error(400, "UNKNOWN_FIELD", "No changeable account field " + key, "sg.ui.error.something.wrong", false);
            }
            JsonObject r = result("Proceed");
            r.addProperty("ticket", state.newTicket(null).id);
            r.addProperty("label", "password".equals(key) ? "sg.ui.account.password" : "sg.ui.account." + key);
            r.addProperty("proceedLabel", "sg.ui.action.save");
            r.addProperty("renderType", "Regular");
            r.add("formInputs", inputs);
            Http.send(exchange, 200, r);
            return;
        }
        if (state.ticket(ticketId) == null) {
            ticketExpired(exchange);
            return;
        }
        if (input.has("password") && !Http.string(user, "password").equals(Http.string(input, "currentPassword"))) {
            // The same ticket stays valid for another try.
            JsonObject r = result("Invalid");
            r.add("validation", validation("currentPassword", "sg.ui.account.password.wrong"));
            Http.send(exchange, 200, r);
            return;
        }
        for (String[] field : new String[][] {{"email", "email"}, {"mobile", "msisdn"}, {"password", "password"}}) {
            if (input.has(field[0])) {
                user.addProperty(field[1], Http.string(input, field[0]));
            }
        }
        state.removeTicket(ticketId);
        JsonObject r = result("Success");
        r.addProperty("statusCode", "OK");
        Http.send(exchange, 200, r);
    }

    private static JsonObject accountField(String key, String label, String value) {
        JsonObject f = new JsonObject();
        f.addProperty("key", key);
        f.addProperty("label", label);
        f.addProperty("value", value);
        f.addProperty("changeable", key != null);
        return f;
    }

    /** Demo (DemoRequest): an SSO token of the demo user. */
    private void demo(HttpExchange exchange, JsonObject request) throws IOException {
        TvApiHandler.checkProvisionData(Http.string(request, "provisionData"));
        JsonObject demo = state.demoUser();
        if (demo == null) {
            JsonObject error = result("Fatal");
            error.addProperty("errorCode", "NO_DEMO");
            error.addProperty("message", "The operator has no demo user");
            error.addProperty("label", "sg.ui.error.something.wrong");
            Http.send(exchange, 404, error);
            return;
        }
        Http.send(exchange, 200, success(state.issueSsoToken(demo, deviceSerial(request))));
    }

    /** LoginByToken (LoginByTokenRequest): a one-time log-in token of the data (a user's loginTokens) for an SSO token. */
    private void loginByToken(HttpExchange exchange, JsonObject request) throws IOException {
        JsonObject user = state.redeemLoginToken(Http.string(request, "token"));
        if (user == null) {
            throw Http.error(401, "INVALID_TOKEN", "Unknown or already used log-in token", "sg.ui.error.invalid_token", false);
        }
        Http.send(exchange, 200, success(state.issueSsoToken(user, deviceSerial(request))));
    }

    /**
     * MigrateLogin (MigrateLoginRequest): moves a legacy IDX log-in to the TV API. The credential
     * is the stored "password TAB user name" or a legacy (or earlier) SSO token; the answer carries
     * the TV API SSO token of that user.
     */
    private void migrateLogin(HttpExchange exchange, JsonObject request) throws IOException {
        JsonElement c = request.get("credential");
        JsonObject credential = c != null && c.isJsonObject() ? c.getAsJsonObject() : new JsonObject();
        String credentials = Http.string(credential, "credentials");
        String legacyToken = Http.string(credential, "ssoToken");
        JsonObject user = null;
        if (credentials != null && credentials.contains("\t")) {
            int tab = credentials.indexOf('\t');
            user = state.userByPassword(credentials.substring(tab + 1), credentials.substring(0, tab));
        } else if (legacyToken != null) {
            user = state.userOfLegacyToken(legacyToken);
            user = user != null ? user : state.userOfSsoToken(legacyToken);
        }
        if (user == null) {
            JsonObject error = result("Error");
            error.addProperty("errorCode", "MIGRATION_REFUSED");
            error.addProperty("message", "No legacy log-in matches the credential");
            error.addProperty("label", "sg.ui.error.invalid_token");
            Http.send(exchange, 401, error);
            return;
        }
        Http.send(exchange, 200, success(state.issueSsoToken(user, deviceSerial(request))));
    }

    /** Logout (an SSO_TOKEN function: "Authorization: Bearer SSO-token"): revokes the token and its sessions. */
    private void logout(HttpExchange exchange) throws IOException {
        String token = Http.bearer(exchange);
        if (token == null || !state.revokeSsoToken(token)) {
            throw Http.error(401, "INVALID_TOKEN", "Invalid token", "sg.ui.error.invalid_token", true);
        }
        Http.send(exchange, 200, result("Success"));
    }

    /**
     * AuthenticateSSOUser: checks the envelope's userName and password against the users; the
     * reply carries the M7 SSO token (a:Value) that POST session takes as SSOToken, and the result
     * (b:Result Success or Failure with its b:ResultDescription).
     */
    private void authenticateSsoUser(HttpExchange exchange, String envelope) throws IOException {
        JsonObject user = state.userByPassword(xmlElement(envelope, "userName"), xmlElement(envelope, "password"));
        String token = user == null ? null : state.issueSsoToken(user, null);
        String reply = "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>"
                + "<AuthenticateSSOUserResponse xmlns=\"http://services.provider.example/ServiceBus.Webservices.Public\">"
                + "<AuthenticateSSOUserResult xmlns:a=\"urn:sso\" xmlns:b=\"urn:sso:result\">"
                + (token == null ? "" : "<a:Value>" + token + "</a:Value>")
                + "<a:Result><b:Result>" + (token == null ? "Failure" : "Success") + "</b:Result>"
                + "<b:ResultDescription>" + (token == null ? "Wrong user name or password" : "OK") + "</b:ResultDescription>"
                + "</a:Result></AuthenticateSSOUserResult></AuthenticateSSOUserResponse></s:Body></s:Envelope>";
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
    }

    /** The unescaped text of the first element of that name in the envelope, or null. */
    private static String xmlElement(String xml, String name) {
        Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(xml);
        if (!m.find()) {
            return null;
        }
        return m.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&apos;", "'").replace("&amp;", "&");
    }

    private static String deviceSerial(JsonObject request) {
        JsonElement d = request.get("deviceInfo");
        return d != null && d.isJsonObject() ? Http.string(d.getAsJsonObject(), "deviceSerial") : null;
    }

    private static JsonObject result(String authenticationResult) {
        JsonObject r = new JsonObject();
        r.addProperty("authenticationResult", authenticationResult);
        return r;
    }

    private static JsonObject success(String ssoToken) {
        JsonObject r = result("Success");
        r.addProperty("statusCode", "OK");
        r.addProperty("ssoToken", ssoToken);
        return r;
    }

    /** The log-in form step (Proceed, or Invalid with the form-wide message under "_message"). */
    private static JsonObject loginForm(BackendState.Ticket ticket, String errorLabel) {
        JsonObject r = result(errorLabel == null ? "Proceed" : "Invalid");
        r.addProperty("ticket", ticket.id);
        r.addProperty("title", "sg.ui.signin.title");
        r.addProperty("proceedLabel", "sg.ui.action.login");
        r.addProperty("renderType", "Regular");
        JsonArray inputs = new JsonArray();
        inputs.add(input("username", "Text", "Email", "sg.ui.signin.username"));
        inputs.add(input("password", "Password", null, "sg.ui.password.label"));
        r.add("formInputs", inputs);
        JsonArray links = new JsonArray();
        JsonObject demo = new JsonObject();
        demo.addProperty("function", "Demo");
        demo.addProperty("label", "sg.ui.signin.demo");
        demo.addProperty("position", "form");
        links.add(demo);
        r.add("links", links);
        if (errorLabel != null) {
            r.add("validation", validation("_message", errorLabel));
        }
        return r;
    }

    /** A form's validation: one message (its label) for the input of that key ("_message": the whole form). */
    private static JsonObject validation(String key, String label) {
        JsonObject message = new JsonObject();
        message.addProperty("label", label);
        JsonArray messages = new JsonArray();
        messages.add(message);
        JsonObject validation = new JsonObject();
        validation.add(key, messages);
        return validation;
    }

    private static JsonObject input(String key, String type, String mode, String label) {
        JsonObject i = new JsonObject();
        i.addProperty("key", key);
        i.addProperty("type", type);
        if (mode != null) {
            i.addProperty("mode", mode);
        }
        i.addProperty("label", label);
        i.addProperty("required", true);
        return i;
    }
}
