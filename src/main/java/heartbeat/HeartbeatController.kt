/*
 * Runs a heartbeat chain for a playback session. startHeartbeat sends a START beat, and each
 * accepted response is wrapped in an expiring token whose expiry callback launches the next
 * PLAYING beat, so the chain keeps itself going. A failed beat parks the last token with no
 * follow-up and reports an OSDData message through the caller's error callback. stopHeartbeat
 * clears the chain and, when both a token and a url are held, sends an END beat with that token.
 * The token holder, the running job and the url are mutable state shared by all of these calls.
 */
package heartbeat

import app.norvator.tv.norvator.model.common.HeartbeatResult
import app.norvator.tv.norvator.model.common.OSDData
import app.norvator.tv.norvator.model.common.data
import app.norvator.tv.norvator.model.player.PlayerStates
import app.norvator.tv.norvator.model.player.response.HeartbeatResponse
import app.norvator.tv.norvator.model.tvapi.message_queue.query.MessageQueryContext
import app.ui.ExpiringValue
import app.ui.createExpiringValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import app.ui.isNotNullOrEmpty

class HeartbeatController(
    private val scope: CoroutineScope,
    private val heartbeatTokenManager: HeartbeatClient
) {
    private var job: Job? = null
    /**
     * Holds the current token. Its expiry callback fires the next beat, and stopHeartbeat reads
     * its value to build the END beat.
     */
    private var expirableToken: ExpiringValue<String>? = null

    /**
     * Clears both pieces of chain state. It runs before END is sent, and also when there is
     * nothing to send.
     */
    private fun cancelHeartbeat() {
        expirableToken?.expireNow(false)
        expirableToken = null
        job?.cancel()
        job = null
    }

    private fun startRepeatHeartbeat(
        url: String,
        lastHeartbeatResponse: HeartbeatResponse,
        doOnSuccess: (OSDData) -> Unit
    ) {
        // The wait is the response's nextAfter in seconds. For example, with nextAfter = 30 the
        // next PLAYING beat is launched 30 seconds after this response is handled.
        expirableToken = lastHeartbeatResponse.heartbeatToken.createExpiringValue(
            seconds = lastHeartbeatResponse.nextAfter,
            scope = scope
        ) {
            job = scope.launch {
                val heartbeatResult = heartbeatTokenManager.sendHeartbeat(
                    url,
                    lastHeartbeatResponse,
                    PlayerStates.PLAYING
                )

                // Success reschedules with the new response, so the chain recurses once per beat.
                // A failure goes to the handler, which schedules nothing further.
                handleHeartbeatResult(heartbeatResult,
                    doOnError = createHeartbeatResultHandler(lastHeartbeatResponse, doOnSuccess),
                    doOnSuccess = {
                        startRepeatHeartbeat(url, it, doOnSuccess)
                    })
            }
        }
    }

    private fun createHeartbeatResultHandler(
        lastHeartbeatResponse: HeartbeatResponse,
        doOnSuccess: (OSDData) -> Unit
    ): (OSDData) -> Unit {
        return { message ->
            // Keeps the last token without scheduling another heartbeat.
            expirableToken = lastHeartbeatResponse.heartbeatToken.createExpiringValue(
                seconds = Int.MAX_VALUE,
                scope = scope
            ) {}
            doOnSuccess(message)
        }
    }

    private fun handleHeartbeatResult(
        heartbeatResult: HeartbeatResult,
        doOnError: (OSDData) -> Unit,
        doOnSuccess: (HeartbeatResponse) -> Unit
    ) {
        when (heartbeatResult) {
            is HeartbeatResult.Success -> doOnSuccess(heartbeatResult.data)
            is HeartbeatResult.Retry -> {
                // Retry sends nothing now. It reschedules with the previous response, so the same
                // token and interval are used again.
                doOnSuccess(heartbeatResult.lastResponse)
            }
            is HeartbeatResult.Error -> {
                // Error carries no details, so a fixed label is reported.
                doOnError(OSDData("sg.ui.error.something.wrong", isError = true))
            }
            is HeartbeatResult.GenericError -> {
                // The label falls back to the raw message. Upsell is offered only when the
                // solution lists products.
                doOnError(
                    OSDData(
                        heartbeatResult.error.label ?: heartbeatResult.error.message,
                        isError = true,
                        errorCode = heartbeatResult.error.userCode,
                        errorLevel = heartbeatResult.error.errorLevel,
                        messageQueryContext = MessageQueryContext.API,
                        upsellAvailable = isNotNullOrEmpty(heartbeatResult.error.solution?.products),
                        labelParams = heartbeatResult.error.labelParams,
                        message = heartbeatResult.error.message,
                        upsell = heartbeatResult.error.solution?.upsell
                    )
                )
            }
        }
    }

    /**
     * Set by startHeartbeat and cleared by stopHeartbeat. While it is null, no END beat can be
     * sent.
     */
    private var url: String? = null

    fun stopHeartbeat() {
        scope.launch {

            // Both a token and a url must be present for an END beat. Otherwise result stays null.
            val result = expirableToken?.let {
                it.value
            }?.let { token ->
                url?.let {
                    // State is cleared before END goes out. The token value was already read
                    // above, so expiring it here does not lose it.
                    cancelHeartbeat()
                    this@HeartbeatController.url = null
                    heartbeatTokenManager.sendHeartbeat(
                        it, HeartbeatResponse(token, 0), PlayerStates.END
                    )
                }
            }

            // Covers the cases with no token or no url, and still clears whatever state exists.
            if (result == null) {
                cancelHeartbeat()
                this@HeartbeatController.url = null
            }
        }
    }

    suspend fun startHeartbeat(
        url: String,
        heartbeatToken: String,
        doOnError: (OSDData?) -> Unit,
    ): String? {
        this.url = url
        // The first beat uses nextAfter 0 because no interval is known yet.
        val heartbeat1stResult = heartbeatTokenManager.sendHeartbeat(
            url, HeartbeatResponse(heartbeatToken, 0), PlayerStates.START
        )

        // The same error callback becomes the failure path of every later beat in the chain.
        handleHeartbeatResult(heartbeat1stResult, doOnError, { expectedHeartbeatResponse ->
            startRepeatHeartbeat(url, expectedHeartbeatResponse, doOnError)
        })

        // Returns the token carried by the first result's data, or null when data has none.
        return heartbeat1stResult.data?.heartbeatToken
    }
}
