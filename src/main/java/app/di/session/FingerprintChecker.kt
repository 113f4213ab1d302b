/*
 * Periodically checks a remote fingerprint endpoint and turns its encrypted reply into a
 * FingerprintResult for subscribers. Each tick of a Countdown drives resolveFingerprint, which
 * reads the URL, AES key and subscriber id from UserPreferences, downloads JSON through OkHttp,
 * and hands it to parseResponse. parseResponse checks the key date, initialises the shared Cipher
 * with the stored key and an IV taken from that key, then decrypts the subscriber list and the
 * overlay payload in that order. The timer methods start, pause and reset the ticks that feed the
 * shared result flow.
 */
package app.di.session

import android.net.Uri
import android.util.Base64
import app.norvator.tv.norvator.model.extensions.takeNotBlank
import app.norvator.tv.norvator.model.fingerprint.FingerprintOverlayModel
import app.norvator.tv.norvator.model.fingerprint.FingerprintResult
import app.norvator.tv.norvator.model.tvapi.ErrorResult
import app.norvator.tv.norvator.model.tvapi.Result
import app.norvator.tv.norvator.model.tvapi.data
import app.norvator.tv.norvator.model.tvapi.provision.auth.XmlAuthResponse
import app.auth.xml.parseSsoAuthResponse
import app.base2.NetworkResultMapper
import app.base2.SessionHandler
import com.google.gson.Gson
import app.countdown.Countdown
import app.countdown.asTickFlow
import java.io.IOException
import java.security.Key
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.withContext
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject
import app.prefs2.UserPreferences

class FingerprintChecker(
    private val gson: Gson,
    private val sharedPrefs: UserPreferences,
    private val okHttpClient: OkHttpClient,
    private val cipher: Cipher,
    private val sessionHandler: SessionHandler,
    scope: CoroutineScope
) {

    companion object {
        private const val KEY_KEY_DATE = "keyDate"
        private const val KEY_IS_ALIVE = "isAlive"
        private const val KEY_SUBLIST = "subList"
        private const val AES = "AES"
        private const val TIMER_INTERVAL = 100L
    }

    /**
     * Its ticks are the only trigger for fetching, since result maps each tick to
     * resolveFingerprint; while it is paused no new results are emitted.
     */
    private val timer = Countdown(TIMER_INTERVAL)

    /**
     * The fingerprint flow.
     * Resolves the fingerprint on every timer tick and shares the latest result.
     * See [FingerprintResult] and [parseResponse] for details on how the response is evaluated.
     */
    val result: SharedFlow<FingerprintResult> = timer.asTickFlow().map { resolveFingerprint() }
        .shareIn(scope, started = SharingStarted.WhileSubscribed(), replay = 1)

    /**
     * Base64-decodes the input and decrypts it in one doFinal call; the cipher must already be
     * initialised, which parseResponse does before any field is decrypted.
     */
    private fun decrypt(cipher: Cipher, encrypted: String) =
        cipher.doFinal(encrypted.decodedFromBase64).decodeToString()

    private fun loadAesKey(): Key? {
        // A missing or blank stored key yields null, which makes resolveFingerprint return None.
        val aesKeyEncoded = sharedPrefs.aesKey?.takeNotBlank ?: return null
        return SecretKeySpec(aesKeyEncoded.decodedFromBase64, AES)
    }

    private val String.decodedFromBase64: ByteArray
        get() = Base64.decode(this, Base64.DEFAULT)

    /**
     * The IV is the first 16 bytes of the raw key; a key shorter than 16 bytes makes copyOfRange
     * throw, which resolveFingerprint turns into the default overlay.
     */
    private val Key.initialisationVector
        get() = encoded
            .copyOfRange(0, 16)

    private suspend fun fetchJson(url: String): JSONObject? {
        val request = Request.Builder().get().url(url).build()
        val call = okHttpClient.newCall(request)
        // Bridges OkHttp's asynchronous enqueue into the coroutine by completing a
        // CompletableDeferred from the callbacks and awaiting it.
        val response: Result<JSONObject?> = withContext(Dispatchers.IO) {
            val deferred = CompletableDeferred<Result<JSONObject?>>()
            call.enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    deferred.complete(NetworkResultMapper.error(e))
                }

                override fun onResponse(call: Call, response: Response) {
                    // A failure while reading the body is routed to onFailure so the deferred is
                    // still completed; every literal {} in the body is rewritten to [] before
                    // parsing.
                    val body = (try { response.body?.string() } catch (e: IOException) { return onFailure(call, e) })?.replace("{}", "[]")
                    val result: Result<JSONObject?> = if (body == null) {
                        NetworkResultMapper.error(IllegalStateException("Null response from ${call.request().url}"))
                    } else {
                        // The when is keyed on JSONObject::class, so the JSONObject branch builds
                        // the result from the body text.
                        try {
                            // Parses the body according to the expected type
                            val parsed: Any? = when (JSONObject::class) {
                                Int::class -> body.toInt()
                                Long::class -> body.toLong()
                                Boolean::class -> body.toBoolean()
                                String::class -> body
                                JSONObject::class -> JSONObject(body)
                                XmlAuthResponse::class -> body.parseSsoAuthResponse()
                                Uri::class -> Uri.parse(body)
                                else -> gson.fromJson(body, JSONObject::class.java)
                            }
                            // A parsed value that is already a Result is passed through; anything
                            // else is wrapped as a success.
                            @Suppress("UNCHECKED_CAST")
                            (parsed as? Result<JSONObject?>)
                                ?: NetworkResultMapper.success(parsed) as Result<JSONObject?>
                        } catch (e: Exception) {
                            e.printStackTrace()
                            // Parse failures become an ErrorResult instead of propagating, so the
                            // awaiting coroutine always resumes.
                            ErrorResult(e)
                        }
                    }
                    deferred.complete(result)
                }
            })
            deferred.await()
        }
        return response.data
    }

    private suspend fun resolveFingerprint(): FingerprintResult {
        // A missing URL, key or subscriber id returns None without any network call.
        val url = sharedPrefs.fingerprintUrl?.takeNotBlank ?: return FingerprintResult.None
        val aesKey = loadAesKey() ?: return FingerprintResult.None
        val userSubscriberId = sharedPrefs.subscriberId.takeNotBlank ?: return FingerprintResult.None
        val json: JSONObject? = try {
            fetchJson(url)
        } catch (e: Exception) {
            e.printStackTrace()
            // A failed fetch falls back to the default overlay for this subscriber.
            return defaultOverlay(userSubscriberId)
        }

        return try {
            // A null body and a parse exception both end in the default overlay; for example, a
            // reply without keyDate makes getLong throw.
            if (json != null) parseResponse(json, aesKey, userSubscriberId) else null
        } catch (e: Exception) {
            e.printStackTrace()
            defaultOverlay(userSubscriberId)
        } ?: defaultOverlay(userSubscriberId)
    }

    private fun defaultOverlay(userSubscriberId: String): FingerprintResult = FingerprintResult.ShowDefaultOverlay(FingerprintOverlayModel.getDefault(userSubscriberId))

    /**
     * Parsing fingerprint. The response json holds the fields `keyDate`, `subList` and `isAlive`.
     *
     * Details:
     *
     * If key date is not valid (Check [isKeyDateValid]), notifies the session handler and parses the response again.
     *
     * `subList` and `isAlive` are encrypted fields, decrypted in here.
     *
     * `subList` - if the array contains the user's subscriberId, logs user out.
     *
     * `isAlive` - overlay data for the user. For more, see [FingerprintOverlayModel].
     *
     **/
    private fun parseResponse(json: JSONObject, aesKey: Key, userSubscriberId: String): FingerprintResult {
        // Example: a stored key date of 5 against a response value of 3 is valid; a stored 2
        // against 3 expires the token and retries.
        return if (isKeyDateValid(json.getLong(KEY_KEY_DATE))) {
            // Initialised once per parse; doFinal returns the cipher to this initialised state, so
            // both fields below decrypt with the same key and IV.
            cipher.init(Cipher.DECRYPT_MODE, aesKey, IvParameterSpec(aesKey.initialisationVector))
            val decryptedSubList = json.getString(KEY_SUBLIST).decryptAndParse(StringListParser)

            // A listed subscriber is logged out before the overlay field is ever decrypted.
            if (userSubscriberId in decryptedSubList) {
                FingerprintResult.LogOutUser
            } else {
                val decryptedIsAlive = json.getString(KEY_IS_ALIVE).decryptAndParse { FingerprintOverlayParser(it, userSubscriberId) }
                // An empty decrypted overlay gives None instead of ShowOverlay.
                if (decryptedIsAlive.isEmpty())
                    FingerprintResult.None
                else FingerprintResult.ShowOverlay(decryptedIsAlive)
            }
        } else {
            sessionHandler.expireToken()
            // The retry calls this method again with the same JSON, so it only proceeds once
            // currentKeyDate is at least the response key date.
            parseResponse(json, aesKey, userSubscriberId)
        }
    }

    /** Key date is valid while the stored key date is not older than the response's key date. **/
    private fun isKeyDateValid(keyDate: Long) = sharedPrefs.currentKeyDate >= keyDate

    /**
     * Uses the shared cipher, so callers must have initialised it first.
     */
    private inline fun <reified T> String.decryptAndParse(parser: (String) -> T): T {
        val decrypted = decrypt(cipher, this)
        return parser(decrypted)
    }

    fun stopTimer() = timer.schedulePause()

    fun restartTimer() {
        timer.schedulePause()
        timer.reset()
    }

    fun toggleTimer() {
        // With a remaining duration the timer resumes; otherwise a new countdown starts from the
        // stored duration and is marked as the first emission.
        if (timer.hasDuration()) {
            timer.resumeTimer()
        } else {
            timer.startCountdown(sharedPrefs.countdownDuration)
            timer.isFirstEmission = true
        }
    }
}
