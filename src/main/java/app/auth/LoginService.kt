/*
 * Sends login-related JSON POST requests (account change, first login, continued login) through
 * OkHttp and turns each HTTP response into a Result. Each public method builds a request body from
 * its arguments and hands the call to the private getResult extension. That extension enqueues the
 * call, waits on a CompletableDeferred that the OkHttp callback completes, and converts the body
 * according to the requested type, falling back to Gson. Transport, read and parse failures all
 * come back as error results rather than thrown exceptions.
 */
package app.auth

import android.net.Uri
import app.base2.NetworkResultMapper
import app.auth.xml.parseSsoAuthResponse
import app.auth.xml.getDefContentType
import app.login.support.DeviceInfoProvider
import app.prefs2.UserPreferences
import app.norvator.tv.norvator.model.tvapi.ErrorResult
import app.norvator.tv.norvator.model.tvapi.Result
import app.norvator.tv.norvator.model.tvapi.provision.auth.XmlAuthResponse
import app.norvator.tv.norvator.model.tvapi_login.account.ChangeRequest
import app.norvator.tv.norvator.model.tvapi_login.login.FirstLoginRequest
import app.norvator.tv.norvator.model.tvapi_login.login.ProceedLoginRequest
import app.norvator.tv.norvator.model.tvapi_login.response.AuthenticationResponse
import com.google.gson.Gson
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

/**
 * The client and Gson are passed to BaseAuthApi and used from there, while device info and
 * preferences feed request bodies.
 */
class LoginService(
    okHttpClient: OkHttpClient,
    gson: Gson,
    private val deviceInfoProvider: DeviceInfoProvider,
    private val sharedPrefs: UserPreferences
) : BaseAuthApi(okHttpClient, gson) {

    /**
     * Only drops the stored session in preferences and makes no network call.
     */
    fun clearSession() {
        sharedPrefs.setSession(null)
    }

    /**
     * The field key is wrapped in a one-entry map under "key" before being serialized into the
     * ChangeRequest body.
     */
    suspend fun changeAccount(url: String, fieldKey: String): Result<AuthenticationResponse> {
        return okHttpClient.newCall(
            Request.Builder()
                .url(url)
                .post(
                    RequestBody.create(
                        getDefContentType(),
                        gson.toJson(ChangeRequest(mapOf("key" to fieldKey)))
                    )
                )
                .build()
        ).getResult(gson)
    }

    /**
     * The body combines the provision data with device info built on each call and login request
     * data read from preferences at that moment.
     */
    suspend fun firstLogin(url: String, provisionData: String): Result<AuthenticationResponse> {
        return okHttpClient.newCall(
            Request.Builder()
                .url(url)
                .post(
                    RequestBody.create(
                        getDefContentType(),
                        gson.toJson(
                            FirstLoginRequest(
                                provisionData,
                                deviceInfoProvider.createDeviceInfo(),
                                sharedPrefs.getLoginRequestData()
                            )
                        )
                    )
                )
                .build()
        ).getResult(gson)
    }

    /**
     * The ticket ties this step to an earlier login response, and the user input map is serialized
     * as given.
     */
    suspend fun proceedLogin(
        url: String,
        ticket: String,
        userInput: Map<String, Any?>
    ): Result<AuthenticationResponse> {
        return okHttpClient.newCall(
            Request.Builder()
                .url(url)
                .post(
                    RequestBody.create(
                        getDefContentType(),
                        gson.toJson(ProceedLoginRequest(ticket, userInput))
                    )
                )
                .build()
        ).getResult(gson)
    }

}

/**
 * Enqueues the call on the IO dispatcher and suspends until the response is parsed into a [Result].
 */
@Suppress("UNCHECKED_CAST")
private suspend inline fun <reified T : Any> Call.getResult(gson: Gson?): Result<T> =
    withContext(Dispatchers.IO) {
        // Bridges the callback into the coroutine, and each callback path completes it once.
        val deferred = CompletableDeferred<Result<T>>()
        enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                deferred.complete(NetworkResultMapper.run { e.toErrorResult() })
            }

            override fun onResponse(call: Call, response: Response) {
                // Empty JSON objects are turned into empty arrays before parsing
                val body = (try { response.body?.string() } catch (e: IOException) { return onFailure(call, e) })?.replace("{}", "[]")
                // A missing body becomes an error that names the requested URL.
                val result: Result<T> = if (body == null) {
                    NetworkResultMapper.run { IllegalStateException("Null response from " + call.request().url).toErrorResult() }
                } else {
                    try {
                        // The reified type chooses the conversion at runtime.
                        val type: KClass<*> = T::class
                        val value: Any? = when (type) {
                            // A body of "42" yields 42, while a non-numeric body throws and ends
                            // up as an ErrorResult below.
                            Int::class -> body.toInt()
                            Long::class -> body.toLong()
                            // Only "true", in any letter case, gives true, and any other text
                            // gives false without an error.
                            Boolean::class -> body.toBoolean()
                            String::class -> body
                            JSONObject::class -> JSONObject(body)
                            XmlAuthResponse::class -> body.parseSsoAuthResponse()
                            Uri::class -> Uri.parse(body)
                            else -> {
                                // Types outside the list above need Gson, so a null gson yields an
                                // ErrorResult via the catch.
                                if (gson == null) {
                                    throw IllegalStateException()
                                }
                                // AuthenticationResponse, used by every public method here, is
                                // parsed in this branch.
                                gson.fromJson(body, T::class.java)
                            }
                        }
                        (value as? Result<T>) ?: (NetworkResultMapper.run { value.toSuccessResult() } as Result<T>)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        // Parse and conversion exceptions are returned as error results instead of
                        // escaping the callback.
                        ErrorResult(e)
                    }
                }
                deferred.complete(result)
            }
        })
        // Suspends until one of the callbacks completes the deferred.
        deferred.await()
    }
