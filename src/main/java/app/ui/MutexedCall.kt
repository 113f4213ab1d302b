package app.ui

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Wrapper around a suspendable call that runs calls one at a time behind a mutex.
 * Callers that find a call pending are resumed with its result.
 */
class MutexedCall<T>(
    private val suspendableCall: suspend () -> T,
    private val onNewValue: (suspend (T) -> Unit)? = null
) {

    private var isPending = false
    private val pendingResults = ArrayList<Continuation<T>>()
    private val mutex = Mutex()

    private fun resumePending(result: T) {
        // Copies the list and clears it before resuming, so continuations resumed here cannot
        // change the list being iterated.
        val pendingCopy = ArrayList<Continuation<T>>(pendingResults)
        pendingResults.clear()
        pendingCopy.forEach { it.resume(result) }
    }

    suspend fun runSerialized(): T {
        mutex.withLock {

            if (isPending) {
                return suspendCoroutine { pendingResults.add(it) }
            } else {
                try {
                    isPending = true
                    val result = suspendableCall()
                    // onNewValue runs before any waiters are resumed, while the mutex is still
                    // held.
                    onNewValue?.invoke(result)
                    resumePending(result)
                    isPending = false
                    return result
                } catch (t: Throwable) {
                    // Resetting the flag on failure lets a later call run suspendableCall again;
                    // the throwable goes to this caller.
                    isPending = false
                    throw t
                }
            }
        }
    }
}
