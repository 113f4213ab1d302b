/*
 * Helpers for OkHttp interceptors that set a single Bearer Authorization header, check a request's
 * host, and proceed with retries. If every attempt fails, they fall back to a locally built 400
 * response that carries an invalid_token challenge.
 */
package app.ui

import app.norvator.tv.norvator.model.tvapi.NetworkException
import okhttp3.Interceptor
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import java.net.ConnectException
import java.net.SocketTimeoutException

private const val TAPI_ASPX = "tapi.aspx"
private const val NUMBER_OF_ATTEMPTS = 5
private const val DELAY = 5_000L

/**
 * Produces "Bearer <token>" and replaces any existing Authorization header instead of adding a
 * second one.
 */
fun Request.Builder.addBearerAuth(token: String) =
    setAuthorization(String.format("%s %s", "Bearer", token))

fun Request.withBearerAuth(token: String): Request =
    newBuilder()
        .addBearerAuth(token)
        .build()

/**
 * Built without any network call; its Www-Authenticate header marks the token as invalid.
 */
fun Request.unauthenticatedResponse() = Response.Builder()
    .request(this)
    .header("Www-Authenticate", "Bearer error=\"invalid_token\"")
    .code(400)
    .protocol(Protocol.HTTP_2)
    .message("")
    .body("".toResponseBody(null))
    .build()

fun Interceptor.Chain.isTvapiHost(tvapiHost: String): Boolean {
    val request = request()
    return request.url.host == tvapiHost
}

/**
 * Retries network failures up to [NUMBER_OF_ATTEMPTS] times, waiting [DELAY] ms between attempts.
 */
fun Request.proceedWithRetry(chain: Interceptor.Chain): Response {
    var response: Response? = null
    var retryCount = 0
    do {
        try {
            response = chain.proceed(this)
        } catch (timeout: Exception) {
            timeout.printStackTrace()
            // Only timeouts, refused connections and NetworkException are retried; any other
            // exception propagates at once.
            if (timeout is SocketTimeoutException || timeout is ConnectException || timeout is NetworkException) {
                retryCount++
                Thread.sleep(DELAY)
            } else throw timeout
        }
    } while (response == null && retryCount < NUMBER_OF_ATTEMPTS)
    // Null here only after five retried failures, which is 5 × 5,000 ms, so about 25 seconds spent
    // sleeping.
    return response ?: unauthenticatedResponse()
}

fun Request.Builder.setAuthorization(value: String): Request.Builder {
    removeHeader("Authorization")
    addHeader("Authorization", value)
    return this
}
