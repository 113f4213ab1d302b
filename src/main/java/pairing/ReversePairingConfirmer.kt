/*
 * Confirms a reverse-pairing request by sending a PIN, taken from scanned QR data, to an endpoint
 * listed in the provision's authentication functions. confirm first gathers the provision,
 * endpoint and device key, returning null if any is missing, then builds a JSON POST with OkHttp.
 * The OkHttp callback is bridged to the coroutine through a CompletableDeferred, which either
 * callback branch completes and confirm then awaits. The response text is turned into a success or
 * error Result.
 */
package pairing

import android.net.Uri
import app.auth.xml.getAuthenticationFunctions
import app.auth.xml.getDefContentType
import app.auth.xml.parseSsoAuthResponse
import app.base2.NetworkResultMapper
import app.prefs2.UserPreferences
import app.norvator.tv.norvator.model.account.UserDataProvider
import app.norvator.tv.norvator.model.login.reverpairing_tvapi.ReversePairingConfirmTVAPIParams
import app.norvator.tv.norvator.model.login.reverpairing_tvapi.ReversePairingConfirmTVAPIResponse
import app.norvator.tv.norvator.model.tvapi.ErrorResult
import app.norvator.tv.norvator.model.tvapi.Result
import app.norvator.tv.norvator.model.tvapi.provision.auth.AuthenticationFunction
import app.norvator.tv.norvator.model.tvapi.provision.auth.XmlAuthResponse
import api.ProvisionRepository
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import org.json.JSONObject
import java.io.IOException
import kotlin.reflect.KClass

class ReversePairingConfirmer(
    private val provisionProvider: ProvisionRepository,
    private val okHttpClient: OkHttpClient,
    private val sharedPrefs: UserPreferences,
    private val gson: Gson,
    private val userDataProvider: UserDataProvider
) {
    private data class Pin(
        @SerializedName("pin") val pin: String?
    )

    /**
     * Accepts either a JSON object with a "pin" field or a bare PIN. For example, {"pin":"1234"}
     * yields 1234, JSON without a pin yields the whole input, and text Gson cannot read as an
     * object lands in the catch and is returned unchanged.
     */
    private fun extractPin(qrData: String): String = try {
        gson.fromJson(qrData, Pin::class.java).pin ?: qrData
    } catch (e: Exception) {
        e.printStackTrace()
        qrData
    }

    suspend fun confirm(qrData: String): Result<ReversePairingConfirmTVAPIResponse>? {
        // Missing configuration, such as no provision, no auth functions, no endpoint or no device
        // key, ends in null rather than an ErrorResult, so callers must treat null apart from a
        // network failure.
        val provision = provisionProvider.getOrFetchProvision() ?: return null
        val authFuncs = provision.getAuthenticationFunctions() ?: return null

        val endpoint =
            authFuncs[AuthenticationFunction.ReversePairingConfirm]?.endpoint ?: return null

        val deviceKey = sharedPrefs.getDeviceKey() ?: return null

        val pin = extractPin(qrData)

        val brandId = userDataProvider.brandId

        val params = ReversePairingConfirmTVAPIParams(brandId, deviceKey, pin)

        // The body is the params serialized by the same Gson instance, sent with the content type
        // from getDefContentType.
        val call = Request.Builder()
            .url(endpoint)
            .post(RequestBody.create(getDefContentType(), gson.toJson(params)))
            .build()
            .let { okHttpClient.newCall(it) }

        return withContext(Dispatchers.IO) {
            val deferred = CompletableDeferred<Result<ReversePairingConfirmTVAPIResponse>>()
            // enqueue runs the call on OkHttp's own threads; the deferred is the only path
            // carrying the outcome back to this coroutine.
            call.enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    deferred.complete(NetworkResultMapper.error(e))
                }

                @Suppress("UNCHECKED_CAST")
                override fun onResponse(call: Call, response: Response) {
                    // Empty JSON objects are turned into empty arrays before parsing
                    val text = response.body?.string()?.replace("{}", "[]")
                    // A missing body becomes an error naming the request URL.
                    val result: Result<ReversePairingConfirmTVAPIResponse> = if (text == null) {
                        NetworkResultMapper.error(IllegalStateException("Null response from ${call.request().url}"))
                    } else {
                        // Any parse exception is turned into an ErrorResult, so the deferred is
                        // still completed and the await below does not stay suspended.
                        try {
                            val type: KClass<*> = ReversePairingConfirmTVAPIResponse::class
                            // Parsing dispatches on the target class; for
                            // ReversePairingConfirmTVAPIResponse none of the listed classes match,
                            // so Gson decodes the text.
                            val value: Any? = when (type) {
                                Int::class -> text.toInt()
                                Long::class -> text.toLong()
                                Boolean::class -> text.toBoolean()
                                String::class -> text
                                JSONObject::class -> JSONObject(text)
                                XmlAuthResponse::class -> text.parseSsoAuthResponse()
                                Uri::class -> Uri.parse(text)
                                else -> gson.fromJson(text, ReversePairingConfirmTVAPIResponse::class.java)
                            }
                            (value as? Result<ReversePairingConfirmTVAPIResponse>)
                                ?: NetworkResultMapper.success(value) as Result<ReversePairingConfirmTVAPIResponse>
                        } catch (e: Exception) {
                            e.printStackTrace()
                            ErrorResult(e)
                        }
                    }
                    deferred.complete(result)
                }
            })
            // Suspends until onFailure or onResponse completes the deferred, then returns that
            // Result.
            deferred.await()
        }
    }
}
