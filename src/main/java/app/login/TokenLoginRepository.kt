/*
 * Logs a device in with a token by posting the token, device info and the stored CPES URL to the
 * LoginByToken endpoint named in the fetched provision. The OkHttp call runs asynchronously, and
 * its callback completes a deferred that the coroutine awaits. Network, body-reading and parsing
 * failures become error results. A returned SSO token is saved to preferences, and then the
 * session handler's login result becomes this method's result.
 */
package app.login

import api.ConsentManager
import app.base2.NetworkResultMapper.toErrorResult
import app.base2.NetworkResultMapper.toSuccessResult
import app.base2.SessionHandler2
import app.login.support.DeviceInfoProvider
import app.prefs2.UserPreferences
import app.norvator.tv.norvator.model.login.TvApiLoginResult
import app.norvator.tv.norvator.model.tvapi.ErrorResult
import app.norvator.tv.norvator.model.tvapi.Result
import app.norvator.tv.norvator.model.tvapi.getData
import app.norvator.tv.norvator.model.tvapi.provision.auth.AuthenticationFunction
import app.norvator.tv.norvator.model.tvapi.provision.auth.XmlAuthResponse
import app.norvator.tv.norvator.model.tvapi_login.login.LoginByTokenRequest
import app.norvator.tv.norvator.model.tvapi_login.login.LoginByTokenResponse
import android.net.Uri
import com.google.gson.Gson
import org.json.JSONObject
import java.io.IOException
import java.security.InvalidParameterException
import kotlin.reflect.KClass
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.auth.xml.parseSsoAuthResponse
import app.auth.xml.getAuthenticationFunctions
import app.auth.xml.getDefContentType
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

class TokenLoginRepository(
    private val sharedPrefs: UserPreferences,
    private val deviceInfoProvider: DeviceInfoProvider,
    private val provisionRepository: ConsentManager,
    private val okHttpClient: OkHttpClient,
    private val sessionHandler: SessionHandler2,
    private val gson: Gson
) {
    suspend fun loginByToken(token: String): Result<TvApiLoginResult> {
        val provision = provisionRepository.fetchProvision()
        // A null provision, a missing LoginByToken function or a null endpoint each returns early,
        // so no request is sent.
        val loginByTokenUrl = provision?.getAuthenticationFunctions()
            ?.get(AuthenticationFunction.LoginByToken)
            ?.endpoint
            ?: return ErrorResult(IllegalStateException("LoginByToken endpoint is unavailable."))

        val request = LoginByTokenRequest(
            token = token,
            deviceInfo = deviceInfoProvider.createDeviceInfo(),
            cpesUrl = sharedPrefs.getCpesUrl(),
        )
        val requestBody = gson.toJson(request).toRequestBody(getDefContentType())

        val call = okHttpClient.newCall(
            Request.Builder()
                .url(loginByTokenUrl)
                .post(requestBody)
                .build()
        )
        // enqueue runs the request on OkHttp's dispatcher threads; awaiting the deferred suspends
        // this coroutine until one of the callbacks completes it.
        val response = withContext(Dispatchers.IO) {
            val deferred = CompletableDeferred<Result<LoginByTokenResponse>>()
            call.enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    deferred.complete(e.toErrorResult())
                }

                override fun onResponse(call: Call, response: Response) {
                    // A body that fails to read is handled like a network failure by delegating to
                    // onFailure, which completes the deferred.
                    val respBody = try { response.body?.string() } catch (e: IOException) { return onFailure(call, e) }
                    deferred.complete(
                        if (respBody == null) {
                            IllegalStateException("Null response from ${call.request().url}").toErrorResult()
                        } else {
                            try {
                                // Every literal {} anywhere in the body becomes [] before parsing.
                                val text = respBody.replace("{}", "[]")
                                // The body is parsed according to the expected result type
                                val resultClass: KClass<*> = LoginByTokenResponse::class
                                // Because resultClass is LoginByTokenResponse, the else branch is
                                // taken, and Gson builds the response object from the text.
                                val parsed: Any? = when (resultClass) {
                                    Int::class -> text.toInt()
                                    Long::class -> text.toLong()
                                    Boolean::class -> text.toBoolean()
                                    String::class -> text
                                    JSONObject::class -> JSONObject(text)
                                    XmlAuthResponse::class -> text.parseSsoAuthResponse()
                                    Uri::class -> Uri.parse(text)
                                    else -> gson.fromJson(text, LoginByTokenResponse::class.java)
                                }
                                // A parsed value that is not already a Result is wrapped by
                                // toSuccessResult; both casts are unchecked because generic types
                                // are erased at runtime.
                                parsed as? Result<LoginByTokenResponse>
                                    ?: parsed.toSuccessResult() as Result<LoginByTokenResponse>
                            } catch (e: Exception) {
                                e.printStackTrace()
                                // Parse errors complete the deferred with an error instead of
                                // being thrown out of the callback.
                                ErrorResult(e)
                            }
                        }
                    )
                }
            })
            deferred.await()
        }.getData()

        // The token is stored only when present, and before the session handler's login is called.
        val resultToken = response?.ssoToken?.also {
            sharedPrefs.setSsoToken(it)
        }

        // If getData yields no response, or the response has no ssoToken, the result is an error
        // wrapping InvalidParameterException.
        return resultToken?.let {
            sessionHandler.login()
        } ?: ErrorResult(InvalidParameterException("Invalid ssoToken response"))
    }
}
