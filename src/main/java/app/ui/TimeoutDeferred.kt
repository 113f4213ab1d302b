package app.ui

import kotlinx.coroutines.CompletableDeferred

class TimeoutDeferred {
    var deferred: CompletableDeferred<Unit>? = null
        private set

    val hasDeferred
        get() = deferred != null

    // Waits for the pending deferred, if there is one, for at most timeoutMillis
    suspend fun withTimeout(timeoutMillis: Long) {
        // Returns at once when nothing is pending; otherwise throws TimeoutCancellationException
        // after timeoutMillis.
        kotlinx.coroutines.withTimeout(timeoutMillis) {
            deferred?.join()
        }
    }

    fun createDeferred() {
        // Replaces any pending deferred, whose waiters then end only by timeout.
        deferred = CompletableDeferred()
    }

    fun completeDeferred() {
        deferred?.complete(Unit)
        deferred = null
    }
}
