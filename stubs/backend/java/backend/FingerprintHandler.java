// Stand-in for the operator's fingerprint service (stubs/backend). A session's params hand out its
// URL, an AES key of this run and the key's date; GET fingerprint answers the key's date and,
// encrypted with the key (AES/CBC, the key as its IV, in Base64), the subscriber ids that the
// operator blocks (subList) and the watermarks to show over its channels (isAlive: backend.json
// operator.fingerprintOverlays).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class FingerprintHandler {

    private final BackendState state;
    private final byte[] key = new byte[16];
    private final long keyDate = System.currentTimeMillis();
    final Set<String> blocked = new CopyOnWriteArraySet<>();

    FingerprintHandler(BackendState state) {
        this.state = state;
        new SecureRandom().nextBytes(key);
    }

    /** The service's part of a session's params. */
    void addParams(JsonObject params, String baseUrl) {
        params.addProperty("fingerprintKey", Base64.getEncoder().encodeToString(key));
        params.addProperty("fingerprintIsAliveUrl", baseUrl + "fingerprint");
        params.addProperty("fingerprintKeyGenDate", keyDate);
    }

    boolean handle(HttpExchange exchange, String method, String path) throws IOException {
        if (!path.equals("fingerprint")) {
            return false;
        }
        TvApiHandler.requireMethod(method, "GET");
        JsonArray subscribers = new JsonArray();
        blocked.forEach(subscribers::add);
        JsonObject answer = new JsonObject();
        answer.addProperty("keyDate", keyDate);
        answer.addProperty("subList", encrypt(subscribers.toString()));
        answer.addProperty("isAlive", encrypt(state.operator().getAsJsonArray("fingerprintOverlays").toString()));
        Http.send(exchange, 200, answer);
        return true;
    }

    private String encrypt(String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(key));
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
