/*
 * Sends an SSO authentication request as an XML POST through OkHttp and turns the reply into a
 * Result of XmlAuthResponse. authenticate hands off to postAuthenticateRequest, which enqueues the
 * call and suspends on a CompletableDeferred that the OkHttp callback completes from either
 * onFailure or onResponse. The reply text is rewritten and parsed by parseSsoAuthResponse.
 * Transport, read, parse and empty-body failures all come back as error results rather than
 * exceptions.
 */
package app.auth

import app.base2.NetworkResultMapper
import app.norvator.tv.norvator.model.tvapi.ErrorResult
import app.norvator.tv.norvator.model.tvapi.Result
import app.norvator.tv.norvator.model.tvapi.provision.auth.XmlAuthResponse
import com.google.gson.Gson
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import app.auth.xml.parseSsoAuthResponse
import app.auth.xml.XML_CONTENT_TYPE
import java.io.IOException

class SsoAuthService(
    private val okHttpClient: OkHttpClient,
    private val gson: Gson
) {

    /**
     * Result is returned rather than thrown; every failure path below becomes an ErrorResult.
     * Only the caller's cancellation is rethrown, after the HTTP call is cancelled.
     */
    suspend fun authenticate(
        url: String,
        body: String
    ): Result<XmlAuthResponse> = postAuthenticateRequest(url, body)

    private suspend fun postAuthenticateRequest(
        endpoint: String,
        body: String,
    ): Result<XmlAuthResponse> =
        try {
            // newCall only builds the call with the SOAP operation header and the caller's XML
            // body; nothing goes over the network until enqueue below.
            val callback = okHttpClient.newCall(
                Request.Builder()
                    .header(
                        "SOAPAction",
                        "http://services.provider.example/ServiceBus.Webservices.Public/ISingleSignOnService/AuthenticateSSOUser"
                    )
                    .url(endpoint)
                    .post(body.toRequestBody(XML_CONTENT_TYPE))
                    .build()
            )
            withContext(Dispatchers.IO) {
                val deferred = CompletableDeferred<Result<XmlAuthResponse>>()
                callback.enqueue(object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        deferred.complete(NetworkResultMapper.toErrorResult(e))
                    }

                    override fun onResponse(call: Call, response: Response) {
                        // A failed body read is routed to onFailure and the method returns, so the
                        // deferred is completed from there instead; each literal {} in the text
                        // becomes [] before parsing, and a null body gives an
                        // IllegalStateException error naming the request URL.
                        val responseBody: Result<XmlAuthResponse> = (try { response.body?.string() } catch (e: IOException) { return onFailure(call, e) })
                            ?.replace("{}", "[]")
                            ?.let { body ->
                                try {
                                    body.parseSsoAuthResponse()
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                    ErrorResult(e)
                                }
                            }
                            ?: NetworkResultMapper.toErrorResult(
                                IllegalStateException("Null response from ${call.request().url}")
                            )
                        deferred.complete(responseBody)
                    }
                })
                // If the coroutine is cancelled while waiting, the pending HTTP call is cancelled
                // too so the request is not left running, then the cancellation propagates.
                try {
                    deferred.await()
                } catch (e: CancellationException) {
                    callback.cancel()
                    throw e
                }
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ErrorResult(e)
        }
}
