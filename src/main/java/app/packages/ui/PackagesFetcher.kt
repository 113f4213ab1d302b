/*
 * Looks up the packages endpoint in the provisioning data, requests it with OkHttp and turns the
 * reply into a Result<PackagesResponse>. The suspend call bridges OkHttp's asynchronous callback
 * through a CompletableDeferred. The request is enqueued inside withContext(Dispatchers.IO), one
 * of the two callbacks completes the deferred, and await suspends until that happens. A network
 * failure, a failed status, a null body or a parse error each comes back as an error result.
 */
package app.packages.ui

import android.net.Uri
import app.auth.xml.getAuthenticationFunctions
import app.auth.xml.parseSsoAuthResponse
import app.base2.NetworkResultMapper.toErrorResult
import app.base2.NetworkResultMapper.toSuccessResult
import api.ConsentManager as ProvisionRepository
import app.norvator.tv.norvator.model.packages.PackagesResponse
import app.norvator.tv.norvator.model.tvapi.ErrorResult
import app.norvator.tv.norvator.model.tvapi.Result
import app.norvator.tv.norvator.model.tvapi.provision.auth.AuthenticationFunction
import app.norvator.tv.norvator.model.tvapi.provision.auth.XmlAuthResponse
import com.google.gson.Gson
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject
import java.io.IOException
import kotlin.reflect.KClass

class PackagesFetcher(
    private val okHttpClient: OkHttpClient,
    private val gson: Gson,
    private val provisionRepository: ProvisionRepository,
) {

    suspend fun fetchPackages(): Result<PackagesResponse> {
        // A null at any step (no provision, no authentication functions, no Packages entry) leaves
        // url null and returns the "endpoint is unavailable" error without sending a request.
        val authFunction = provisionRepository.fetchProvision()
            ?.getAuthenticationFunctions()
            ?.get(AuthenticationFunction.Packages)
        val url = authFunction?.endpoint
        return when (url) {
            null                                         -> ErrorResult(IllegalStateException("Packages endpoint is unavailable."))
            else                                         -> {
                val call = okHttpClient.newCall(Request.Builder().url(url).get().build())
                withContext(Dispatchers.IO) {
                    val deferred = CompletableDeferred<Result<PackagesResponse>>()
                    call.enqueue(object : Callback {
                        override fun onFailure(call: Call, e: IOException) {
                            deferred.complete(e.toErrorResult())
                        }

                        override fun onResponse(call: Call, response: Response) {
                            // Empty objects in the body are read as empty arrays
                            val body = (try { response.body?.string() } catch (e: IOException) { return onFailure(call, e) })?.replace("{}", "[]")
                            // The status is checked first, so a failed status gives the HTTP error
                            // even when a body was read.
                            val result: Result<PackagesResponse> = if (!response.isSuccessful) {
                                // An unsuccessful status is reported as an error that names the
                                // status code and the request URL.
                                IllegalStateException("HTTP " + response.code + " from " + call.request().url).toErrorResult()
                            } else if (body == null) {
                                IllegalStateException("Null response from " + call.request().url).toErrorResult()
                            } else {
                                try {
                                    val responseClass: KClass<*> = PackagesResponse::class
                                    // Since responseClass is PackagesResponse::class, none of the
                                    // specific branches match and Gson parses the body.
                                    val parsed: Any? = when (responseClass) {
                                        Int::class             -> body.toInt()
                                        Long::class            -> body.toLong()
                                        Boolean::class         -> body.toBoolean()
                                        String::class          -> body
                                        JSONObject::class      -> JSONObject(body)
                                        XmlAuthResponse::class -> body.parseSsoAuthResponse()
                                        Uri::class             -> Uri.parse(body)
                                        else                   -> gson.fromJson(body, PackagesResponse::class.java)
                                    }
                                    // A plain PackagesResponse from Gson fails the as? Result
                                    // check and is wrapped by toSuccessResult instead.
                                    @Suppress("UNCHECKED_CAST")
                                    (parsed as? Result<PackagesResponse>)
                                        ?: parsed.toSuccessResult() as Result<PackagesResponse>
                                } catch (e: Exception) {
                                    // A parse exception such as malformed JSON is logged and
                                    // returned as an error result, so it does not escape the
                                    // callback.
                                    e.printStackTrace()
                                    ErrorResult(e)
                                }
                            }
                            deferred.complete(result)
                        }
                    })
                    // Suspends until a callback completes the deferred, and that value becomes the
                    // function's return value.
                    deferred.await()
                }
            }
        }
    }
}
