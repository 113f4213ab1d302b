/*
 * Sends a demo-login POST whose JSON body is built from the provision data and device info, and
 * turns the reply into a Result<AuthenticationResponse>. The OkHttp call is enqueued inside an IO
 * context. Its callback completes a CompletableDeferred, and the suspending caller awaits it, so
 * the coroutine resumes when a callback has finished. Transport and body-read failures go through
 * NetworkResultMapper.toErrorResult, a null body becomes an IllegalStateException error, and a
 * parse failure becomes an ErrorResult.
 */
package app.auth

import android.net.Uri
import app.auth.xml.getDefContentType
import app.auth.xml.parseSsoAuthResponse
import app.base2.NetworkResultMapper
import app.login.support.DeviceInfoProvider
import app.norvator.tv.norvator.model.tvapi.ErrorResult
import app.norvator.tv.norvator.model.tvapi.Result
import app.norvator.tv.norvator.model.tvapi.provision.auth.XmlAuthResponse
import app.norvator.tv.norvator.model.tvapi_login.demo.DemoRequest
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

class DemoLoginApi(
    okHttpClient: OkHttpClient,
    gson: Gson,
    private val deviceInfoProvider: DeviceInfoProvider
) : BaseAuthApi(
    okHttpClient,
    gson
) {

    /**
     * The request is built before the dispatcher switch, and a null provisionData is passed into
     * DemoRequest as it is.
     */
    suspend fun requestDemoLogin(url: String, provisionData: String?): Result<AuthenticationResponse> {
        val demoRequest = DemoRequest(provisionData, deviceInfoProvider.createDeviceInfo())
        val data = RequestBody.create(getDefContentType(), gson.toJson(demoRequest))
        val call = okHttpClient.newCall(
            Request.Builder()
                .url(url)
                .post(data)
                .build()
        )
        return withContext(Dispatchers.IO) {
            // This bridges the callback to the coroutine: whichever callback runs completes it,
            // and await below suspends until then.
            val completion = CompletableDeferred<Result<AuthenticationResponse>>()
            call.enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    completion.complete(NetworkResultMapper.toErrorResult(e))
                }

                override fun onResponse(call: Call, response: Response) {
                    // If reading the body fails, the failure is handed to onFailure, which
                    // completes the deferred, and onResponse returns. Every "{}" in the text
                    // becomes "[]" before parsing, so {"a":{}} is parsed as {"a":[]}.
                    val stringBody = (try { response.body?.string() } catch (e: IOException) { return onFailure(call, e) })?.replace("{}", "[]")
                    val result: Result<AuthenticationResponse> = if (stringBody == null) {
                        NetworkResultMapper.toErrorResult(
                            IllegalStateException(
                                "Null response from ${call.request().url}"
                            )
                        )
                    } else {
                        try {
                            // This compares the fixed target class with the special-cased types to
                            // pick a parser; a class matching none of them is read from JSON by
                            // Gson.
                            val result: Any? = when (AuthenticationResponse::class) {
                                Int::class -> stringBody.toInt()
                                Long::class -> stringBody.toLong()
                                Boolean::class -> stringBody.toBoolean()
                                String::class -> stringBody
                                JSONObject::class -> JSONObject(stringBody)
                                XmlAuthResponse::class -> stringBody.parseSsoAuthResponse()
                                Uri::class -> Uri.parse(stringBody)
                                else -> gson.fromJson(
                                    stringBody,
                                    AuthenticationResponse::class.java
                                )
                            }
                            // The elvis sits inside the else branch, so a parsed value that is
                            // already a Result passes through and any other value is wrapped by
                            // toSuccessResult.
                            if (result is Result<*>) result as Result<AuthenticationResponse> else null
                                ?: NetworkResultMapper.toSuccessResult(
                                    result
                                ) as Result<AuthenticationResponse>
                        } catch (e: Exception) {
                            // Parse errors such as malformed JSON become an ErrorResult directly
                            // instead of going through NetworkResultMapper.
                            e.printStackTrace()
                            ErrorResult(e)
                        }
                    }
                    completion.complete(result)
                }
            })
            completion.await()
        }
    }
}
