/*
 * Resolves a URL to a Uri by fetching it with OkHttp and parsing the response body text as a Uri,
 * and returns null without a request when the URL is invalid. The enqueued callback completes a
 * CompletableDeferred that the coroutine awaits on the IO dispatcher. Failures become error
 * Results, and the caller receives the data of whichever Result arrives.
 */
package app.di.notification

import android.net.Uri
import android.webkit.URLUtil
import app.base2.NetworkResultMapper.toErrorResult
import app.base2.NetworkResultMapper.toSuccessResult
import app.norvator.tv.norvator.model.tvapi.ErrorResult
import app.norvator.tv.norvator.model.tvapi.Result
import app.norvator.tv.norvator.model.tvapi.data
import com.google.gson.Gson
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

class UriResolver(private val okHttpClient: OkHttpClient,
                  private val gson: Gson) {

    suspend fun resolveUri(url: String): Uri? = withContext(Dispatchers.IO) {
        // URLUtil.isValidUrl screens out malformed strings before any call is built.
        if (URLUtil.isValidUrl(url)) {
            val deferredUri = CompletableDeferred<Uri?>()
            val request = Request.Builder()
                    .get()
                    .url(url)
                    .build()
            val okCall = okHttpClient.newCall(request)

            // Enqueues the call and suspends until its callback delivers a result
            val result = withContext(Dispatchers.IO) {
                val deferredResult = CompletableDeferred<Result<Uri>>()
                okCall.enqueue(object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        deferredResult.complete(e.toErrorResult())
                    }

                    override fun onResponse(call: Call, response: Response) {
                        val result: Result<Uri> = try {
                            // A non-2xx response is closed and becomes an error result naming the
                            // status code and request URL.
                            if (!response.isSuccessful) {
                                response.close()
                                IllegalStateException("HTTP ${response.code} from ${call.request().url}").toErrorResult()
                            } else response.body?.string()?.let { str ->
                            str.replace("{}", "[]")
                        }?.let { str ->
                            try {
                                // The body text, with every "{}" already replaced by "[]", is
                                // parsed as the Uri; a null body skips this and yields the "Null
                                // response" error.
                                Uri.parse(str).toSuccessResult()
                            } catch (e: Exception) {
                                e.printStackTrace()
                                ErrorResult(e)
                            }
                        }
                                ?: IllegalStateException("Null response from ${call.request().url}").toErrorResult()
                        } catch (e: IOException) {
                            // An IOException while reading the body becomes an error result, so
                            // the deferred is still completed.
                            e.toErrorResult()
                        }

                        // Completing here resumes the await below, which hands the Result back to
                        // the outer coroutine.
                        deferredResult.complete(result)
                    }
                })
                deferredResult.await()
            }
            // deferredUri is completed and then awaited at once, so it only passes the Result's
            // data through.
            deferredUri.complete(result.data)
            deferredUri.await()
        } else {
            null
        }
    }
}
