/*
 * Sends a player heartbeat as a GET request carrying the heartbeat token and the current player
 * action, and turns the HTTP outcome into a HeartbeatResult. sendHeartbeat builds the URL,
 * enqueues the OkHttp call and suspends on a CompletableDeferred that each callback branch
 * completes once. Status 200 goes to parseSuccess, 400 to 499 to parseError, and any other status
 * to buildResult. Transport failures, body-read failures and parse failures are returned as
 * results through ErrorResultMapper instead of being thrown.
 */
package heartbeat

import android.net.Uri
import app.norvator.tv.norvator.model.common.HeartbeatResult
import app.norvator.tv.norvator.model.common.toHeartbeatResult
import app.norvator.tv.norvator.model.player.PlayerStates
import app.norvator.tv.norvator.model.player.response.HeartbeatResponse
import app.norvator.tv.norvator.model.tvapi.mapper.ErrorMapper
import app.norvator.tv.norvator.model.tvapi.response.GenericErrorResponse
import app.norvator.tv.norvator.player.heartbeat.HeartbeatDeserializer
import com.google.gson.GsonBuilder
import errors.ErrorResultMapper
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

class HeartbeatClient(
    private val okHttpClient: OkHttpClient,
) {

    companion object {
        private const val ACTION = "action"
    }

    /**
     * Only HeartbeatResponse is routed through HeartbeatDeserializer, so parseSuccess depends on
     * it, while GenericErrorResponse in parseError is not covered by this registration.
     */
    private val gson = GsonBuilder()
        .registerTypeAdapter(HeartbeatResponse::class.java, HeartbeatDeserializer())
        .create()

    suspend fun sendHeartbeat(
        url: String,
        heartbeatResponse: HeartbeatResponse,
        action: PlayerStates
    ): HeartbeatResult = withContext(Dispatchers.IO) {
        // appendQueryParameter encodes each value and keeps any query already in url, so
        // "…/hb?x=1" becomes "…/hb?x=1&heartbeattoken=<token>&action=<state>".
        val finalUrl = Uri.parse(url)
            .buildUpon()
            .appendQueryParameter("heartbeattoken", heartbeatResponse.heartbeatToken)
            .appendQueryParameter(ACTION, action.state)
            .build()
            .toString()
        val request = Request.Builder()
            .url(finalUrl)
            .get()
            .build()
        val call = okHttpClient.newCall(request)

        // Waits for the enqueued call to report back through its callback
        withContext(Dispatchers.IO) {
            // The deferred bridges OkHttp's callback thread back to this coroutine, and await
            // below suspends until one branch completes it.
            val deferred = CompletableDeferred<HeartbeatResult>()

            call.enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    deferred.complete(ErrorResultMapper.mapToErrorResult(e).toHeartbeatResult())
                }

                override fun onResponse(call: Call, response: Response) {
                    val stringResponse = try {
                        // Reading the body can fail partway with an IOException, so it is caught
                        // here and the early return keeps the null check and the status mapping
                        // from running.
                        response.body?.string()
                    } catch (e: IOException) {
                        deferred.complete(ErrorResultMapper.mapToErrorResult(e).toHeartbeatResult())
                        return
                    }
                    // A missing body becomes an IllegalStateException naming the request URL, so
                    // the caller still gets an error result.
                    if (stringResponse == null) {
                        deferred.complete(
                            ErrorResultMapper.mapToErrorResult(
                                IllegalStateException("Null response from ${call.request().url}")
                            ).toHeartbeatResult()
                        )
                    } else {
                        // Different responses require different handling
                        val result = when (response.code) {
                            // 200 - OK
                            200 -> parseSuccess(stringResponse)
                            // Range <400..499> - Client Errors
                            in 400..499 -> parseError(stringResponse)

                            else -> buildResult(stringResponse, heartbeatResponse, action)
                        }

                        deferred.complete(result)
                    }
                }
            })

            deferred.await()
        }
    }

    /**
     * Handles any status other than 200 or 4xx, such as 201 or 503. For START or END the body is
     * parsed as an error. Every other action returns Retry with the same heartbeatResponse, so the
     * caller can resend using the same token.
     */
    private fun buildResult(
        stringResponse: String,
        response: HeartbeatResponse,
        action: PlayerStates
    ) = when {
        // START and END actions report the error
        action == PlayerStates.START || action == PlayerStates.END -> parseError(stringResponse)
        // Any other action is retried
        else -> app.norvator.tv.norvator.model.common.HeartbeatResult.Retry(response)
    }

    private fun parseError(stringResponse: String) =
        try {
            // Gson returns null for an empty body, so the label access below throws, and the catch
            // turns that into an error result.
            var responseError = gson.fromJson(stringResponse, GenericErrorResponse::class.java)
            // Without a label and a message, fall back to a generic "Something went wrong" error
            if (responseError.label == null && responseError.message.isNullOrBlank()) {
                // copy keeps every other field. A present label with a blank message is left
                // unchanged, because the fallback needs both to be missing.
                responseError = responseError.copy(
                    label = "sg.ui.error.something.wrong",
                    message = "Heartbeat token error",
                )
            }
            app.norvator.tv.norvator.model.common.HeartbeatResult.GenericError(ErrorMapper.map(responseError))
        } catch (e: Throwable) {
            ErrorResultMapper.mapToErrorResult(e).toHeartbeatResult()
        }

    private fun parseSuccess(stringResponse: String) =
        try {
            // Malformed JSON, or an exception from HeartbeatDeserializer, falls through to the
            // catch below and becomes an error result instead of Success.
            val heartbeatResponse = gson.fromJson(stringResponse, HeartbeatResponse::class.java)
            app.norvator.tv.norvator.model.common.HeartbeatResult.Success(heartbeatResponse)
        } catch (e: Throwable) {
            ErrorResultMapper.mapToErrorResult(e).toHeartbeatResult()
        }
}
