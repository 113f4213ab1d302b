package app.norvator.tv.norvator.model.common

import app.norvator.tv.norvator.model.player.response.HeartbeatResponse
import app.norvator.tv.norvator.model.tvapi.ErrorResult
import app.norvator.tv.norvator.model.tvapi.NorvatorError

/** Outcome of one heartbeat request. */
sealed class HeartbeatResult {
    data class Success(val data: HeartbeatResponse) : HeartbeatResult()

    /** A server failure on a playing heartbeat: retried with the last response. */
    data class Retry(val lastResponse: HeartbeatResponse) : HeartbeatResult()

    data class Error(val throwable: Throwable) : HeartbeatResult()

    data class GenericError(val error: NorvatorError) : HeartbeatResult()
}

/** The response of a Success, null otherwise. */
val HeartbeatResult.data: HeartbeatResponse?
    get() = (this as? HeartbeatResult.Success)?.data

fun ErrorResult<*>.toHeartbeatResult(): HeartbeatResult = HeartbeatResult.Error(throwable)
