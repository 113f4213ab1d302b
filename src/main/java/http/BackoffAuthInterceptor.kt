/*
 * Attaches a bearer token to requests bound for the tvapi host, holds back every request while a
 * backoff notice is showing, and waits out server-sent backoff values before resending. intercept
 * gets or validates the token, proceeds, then passes the response to handleBackoffResponse, which
 * sleeps through waitForBackoff and backoffAndRun and resends until the body carries no backoff.
 * As an OkHttp Authenticator, authenticate answers 401 responses by retrying with a newer or
 * revalidated token, or by logging out when the device was removed. The backoff OSD value in
 * backoffEvent acts as the shared flag: while it is set, intercept short-circuits and
 * backoffAndRun only waits.
 */
package http

import app.base2.BackoffEvent
import app.base2.SessionHandler2
import app.di.app.SessionValidator
import app.norvator.tv.norvator.ds.network.interceptor.DeviceRemovedFromAccountException
import app.norvator.tv.norvator.ds.network.interceptor.UnauthenticatedResponseException
import app.norvator.tv.norvator.model.common.BackoffOSDData
import app.norvator.tv.norvator.model.tvapi.NorvatorError
import app.ui.isTvapiHost
import app.ui.proceedWithRetry
import app.ui.unauthenticatedResponse
import app.ui.withBearerAuth
import com.google.gson.Gson
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import app.auth.xml.getDefContentType
import app.auth.xml.hasInvalidTokenResponse
import app.auth.xml.hasRemovedDeviceTokenResponse
import app.auth.xml.requestToken
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.Authenticator
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Interceptor
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import okhttp3.Route

/**
 * This interceptor adds the session token to tvapi requests, handles backoff responses
 * and retries responses with `401` error using a valid session token.
 */
class BackoffAuthInterceptor(
    private val sessionHandler: SessionHandler2,
    private val tokenValidator: SessionValidator,
    private val backoffEvent: BackoffEvent,
    tvapiEndpoint: String,
) : Interceptor, Authenticator {

    companion object {

        private const val LOGOUT_DELAY = 3000L
        /**
         * JSON body of the synthetic 500 response returned while a backoff notice is showing.
         */
        private const val errorMessage =
            """{"Message": "backoff value handling in progress", "label": "sg.ui.error.something.wrong"}"""

        /**
         * These locks live in the companion, so all instances share them: one serialises token
         * recovery in intercept, one in authenticate, and one the backoff handling.
         */
        private val interceptLock = Any()
        private val authLock = Any()
        private val backoffLock = Any()
    }

    private fun handleBackoffResponse(
        response: Response,
        request: Request,
        chain: Interceptor.Chain,
    ): Response {
        return try {
            synchronized(backoffLock) {
                // peekBody reads a copy without consuming the body, so the untouched response can
                // still be returned when no backoff is present.
                val result = Gson().fromJson(response.peekBody(Long.MAX_VALUE).string(), NorvatorError::class.java)
                if (result.backoff != null) {
                    // The lock stays held through the sleep and the resend, and the recursion
                    // re-enters the same monitor on this thread, so repeated backoff values are
                    // waited out in turn until a response without one arrives.
                    runBlocking {
                        waitForBackoff(result)
                        response.close()
                        handleBackoffResponse(
                            chain.proceed(request),
                            request,
                            chain,
                        )
                    }
                } else response
            }
        } catch (e: Exception) {
            // A body that does not parse as NorvatorError falls back to the original response.
            if (e is IOException) throw e
            // Gson gives null for an empty body, and the exception from reading backoff on that
            // null also lands here.
            response
        }
    }

    private fun backoffInProgressResponse(chain: Interceptor.Chain): Response? =
        runBlocking {
            if (backoffEvent.getBackoffOsd() != null) Response.Builder()
                .request(chain.request())
                .protocol(Protocol.HTTP_1_1)
                .code(500)
                .body(errorMessage.toResponseBody(getDefContentType()))
                .message("backoff value handling in progress")
                .build() else null
        }

    private suspend fun backoffAndRun(
        data: BackoffOSDData,
        delayValue: Long,
        block: suspend () -> Unit,
    ) {
        // When a notice is already up, this only waits getDelaySeconds seconds and skips block, so
        // the timer is not restarted and the action is not run again.
        if (backoffEvent.getBackoffOsd() != null) {
            val number = backoffEvent.getDelaySeconds()
            if (number != null && number > 0) {
                delay(TimeUnit.SECONDS.toMillis(number))
            }
        } else {
            // this will cause the timer to start counting
            backoffEvent.emitBackoffOsd(data)
            delay(delayValue)
            // stopping timer
            backoffEvent.emitBackoffOsd(null)

            block()
        }
    }

    private suspend fun waitForBackoff(result: NorvatorError) {
        val backoffSeconds = result.backoff
        if (backoffSeconds != null) {
            // Backoff is in seconds: a value of 5 gives 5000 ms of delay and an OSD showing 5
            // seconds.
            val delay = backoffSeconds * 1000L
            val backoffMessage = result.label ?: result.message
            backoffAndRun(
                BackoffOSDData(
                    backoffMessage,
                    TimeUnit.MILLISECONDS.toSeconds(delay),
                ),
                delay,
            ) {}
        }
    }

    private val tvapiHost = tvapiEndpoint.toHttpUrl().host

    private fun validSessionToken(): String? {
        // A rejected token is expired in sessionHandler and null is returned, which callers turn
        // into an unauthenticated result.
        val token = sessionHandler.getOrRefreshToken()
        return if (tokenValidator.isTokenValid(token)) token else {
            // existing session is not supposed to be used
            sessionHandler.expireToken()
            null
        }
    }

    override fun authenticate(
        route: Route?,
        response: Response,
    ): Request? {

        // Returning null makes OkHttp stop retrying and hand the 401 to the caller; any other kind
        // of 401 throws.
        return when {
            response.hasInvalidTokenResponse() -> {
                synchronized(authLock) {
                    val newToken = sessionHandler.getToken()
                    val tokenStillValid = tokenValidator.isTokenValid(newToken)
                    // if we already have a new valid token, just return it.
                    if (newToken != response.request.requestToken() && tokenStillValid && newToken != null) {
                        response.request.withBearerAuth(newToken)
                    } else {
                        // this is validation, and we will get either stored /preserved valid token
                        // or we will get null if token management fails
                        // in which case we will return null
                        // which will return 401 to caller..
                        validSessionToken()?.let { response.request.withBearerAuth(it) }
                    }
                }
            }
            // Shows the logged-out notice for LOGOUT_DELAY, 3000 ms shown as 3 seconds, then logs
            // out; the exception is thrown afterwards in either case.
            response.hasRemovedDeviceTokenResponse() -> {
                runBlocking {
                    backoffAndRun(
                        BackoffOSDData(
                            "sg.ui.error.session_logged_out",
                            TimeUnit.MILLISECONDS.toSeconds(LOGOUT_DELAY),
                        ),
                        LOGOUT_DELAY,
                    ) { sessionHandler.logout() }
                }
                throw DeviceRemovedFromAccountException()
            }
            else -> throw UnauthenticatedResponseException(response)
        }
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        backoffInProgressResponse(chain)?.let { return it }

        return if (!chain.isTvapiHost(tvapiHost)) chain.proceed(chain.request()) else {
            val token = sessionHandler.getToken()
            // A stored non-blank token is used directly without validation; only a null or blank
            // one enters the locked recovery path.
            val newRequest = token?.takeIf { it.isNotBlank() }?.let {
                chain.request().withBearerAuth(it)
            } ?: synchronized(interceptLock) {
                // if after retrieving lock, there is a new valid token, ensure it is after lock
                val reFetchedToken = sessionHandler.getToken()
                // Re-reading under the lock picks up a token another thread stored meanwhile, so
                // threads queued here do not each revalidate the session.
                val newReRequest = (if (token != reFetchedToken && !reFetchedToken.isNullOrBlank()) {
                    reFetchedToken
                } else validSessionToken())?.let { chain.request().withBearerAuth(it) }

                // if there is no valid token(session), respond as unauthorized.
                newReRequest
                    ?: return chain.request().unauthenticatedResponse()
            }

            val updateResponse = newRequest.proceedWithRetry(chain)

            return handleBackoffResponse(updateResponse, newRequest, chain)
        }
    }
}
