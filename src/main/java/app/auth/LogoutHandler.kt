/*
 * Logs the user out and clears local session state only when the logout is confirmed. logout calls
 * sendLogoutRequest, which takes one of two routes. For an M7 SSO session provision it unregisters
 * the current device through DeviceRepository. Otherwise it finds the Logout endpoint in the
 * provision's authentication functions and POSTs to it with OkHttp, turning the callback into a
 * suspending result through a CompletableDeferred. After a confirmed logout, logout clears
 * preferences, expires the token, notifies cache listeners, re-registers with Zenvoto and fetches
 * the provision again.
 */
package app.auth

import android.net.Uri
import app.auth.xml.DEF_CONTENT_TYPE
import app.auth.xml.getAuthenticationFunctions
import app.auth.xml.isM7SsoType
import app.auth.xml.parseSsoAuthResponse
import app.base2.NetworkResultMapper
import app.base2.SessionHandler2
import app.cache.CacheInvalidator
import app.zenvoto.ZenvotoApi
import app.prefs2.UserPreferences
import app.norvator.tv.norvator.model.tvapi.ErrorResult
import app.norvator.tv.norvator.model.tvapi.Result
import app.norvator.tv.norvator.model.tvapi.SuccessResult
import app.norvator.tv.norvator.model.tvapi.data
import app.norvator.tv.norvator.model.tvapi.provision.auth.AuthenticationFunction
import app.norvator.tv.norvator.model.tvapi.provision.auth.XmlAuthResponse
import app.norvator.tv.norvator.model.tvapi_login.response.AuthenticationResponse
import app.norvator.tv.norvator.model.tvapi_login.response.isCorrectResponse
import app.tvapi.DeviceRepository
import api.ConsentManager
import api.ProvisionRepository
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

class LogoutHandler(
        private val prefs: UserPreferences,
        private val sessionHandler: SessionHandler2,
        private val provisionRepository: ConsentManager,
        private val devicesTransaction: DeviceRepository,
        private val cacheCleaner: CacheInvalidator,
        private val sessionProvisionProvider: ProvisionRepository,
        okHttpClient: OkHttpClient, gson: Gson,
        private val zenvotoHelper: ZenvotoApi) : BaseAuthApi(okHttpClient, gson) {

    /**
     * Returns null when there is no provision, no authentication functions or no Logout entry, and
     * sendLogoutRequest then returns false without any network call.
     */
    private suspend fun fetchLogoutEndpoint(): String? {
        val authFunctionInfo = provisionRepository.fetchProvision()?.getAuthenticationFunctions()?.get(AuthenticationFunction.Logout)

        return if (authFunctionInfo != null) {
            authFunctionInfo.endpoint
        } else {
            null
        }
    }

    private suspend fun sendLogoutRequest(): Boolean {
        val provision = provisionRepository.getSessionProvision()
        // The SSO check reads getSessionProvision, but the endpoint lookup uses fetchProvision. A
        // null session provision falls through to the HTTP route.
        if (provision != null && provision.isM7SsoType())
            // unregisterDevice returns null when no device id is available, and comparing with
            // true turns that into false.
            return unregisterDevice() == true

        val logoutUrl = fetchLogoutEndpoint() ?: return false
        val call = okHttpClient.newCall(
                Request.Builder()
                        .url(logoutUrl)
                        .post(RequestBody.create(DEF_CONTENT_TYPE, gson.toJson("")))
                        .build()
        )

        // enqueue runs the call on OkHttp's threads, and await suspends this coroutine until one
        // of the two callbacks completes the deferred.
        val result = withContext(Dispatchers.IO) {
            val deferred = CompletableDeferred<Result<AuthenticationResponse>>()
            call.enqueue(object : Callback {
                override fun onResponse(call: Call, response: Response) {
                    // Empty objects are turned into empty arrays before parsing
                    val body = (try { response.body?.string() } catch (e: IOException) { return onFailure(call, e) })?.replace("{}", "[]")
                    val parsed: Result<AuthenticationResponse> = if (body == null) {
                        NetworkResultMapper.error(IllegalStateException("Null response from " + call.request().url))
                    } else {
                        try {
                            // Converts the body according to the expected response type
                            val responseClass: KClass<*> = AuthenticationResponse::class
                            val value: Any? = when (responseClass) {
                                Int::class -> body.toInt()
                                Long::class -> body.toLong()
                                Boolean::class -> body.toBoolean()
                                String::class -> body
                                JSONObject::class -> JSONObject(body)
                                XmlAuthResponse::class -> body.parseSsoAuthResponse()
                                Uri::class -> Uri.parse(body)
                                else -> (gson ?: throw IllegalStateException()).fromJson(body, AuthenticationResponse::class.java)
                            }
                            // A value that is already a Result is used as it is; any other value
                            // is wrapped as a success.
                            @Suppress("UNCHECKED_CAST")
                            (value as? Result<AuthenticationResponse>)
                                    ?: NetworkResultMapper.success(value) as Result<AuthenticationResponse>
                        } catch (e: Exception) {
                            // Parse errors become an ErrorResult instead of being thrown, so the
                            // logout reports false.
                            e.printStackTrace()
                            ErrorResult(e)
                        }
                    }
                    deferred.complete(parsed)
                }

                override fun onFailure(call: Call, e: IOException) {
                    // Network failures complete the deferred with an error result, so await
                    // resumes instead of waiting.
                    deferred.complete(NetworkResultMapper.error(e))
                }
            })
            deferred.await()
        }

        // True only when the result has data whose authenticationResult is non-null and passes
        // isCorrectResponse. Errors and missing fields give false.
        return (result.data?.authenticationResult?.let { isCorrectResponse(it) }) ?: false
    }

    suspend fun logout(): Boolean {
        val loggedOut = sendLogoutRequest()
        // If the request is not confirmed, no local state is touched and the user stays signed in
        // locally.
        if (loggedOut) {
            prefs.clearSessionData()
            sessionHandler.expireToken()
            cacheCleaner.notifyListeners()

            // Runs only after the session data and token are cleared, and Zenvoto logout comes
            // before register.
            zenvotoHelper.logout()
            zenvotoHelper.register()

            // The fetched provision is not used here.
            sessionProvisionProvider.fetchProvision()
        }
        return loggedOut
    }

    /**
     * Null means the current device id could not be read; otherwise true only when logoutDevice
     * returns a SuccessResult.
     */
    private suspend fun unregisterDevice(): Boolean? {
        val currentDeviceUUID = devicesTransaction.fetchCurrentDeviceId().data
                ?: return null

        return devicesTransaction.logoutDevice(currentDeviceUUID) is SuccessResult
    }
}
