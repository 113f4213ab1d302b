/*
 * Reconnect backoff that ignores the retry count and waits a random delay.
 */
package app.messagequeue

import kotlin.random.Random

internal object RandomBackoff : com.tinder.scarlet.retry.BackoffStrategy {
    private const val minTime = 10L * 1000
    private const val maxTime = 120L * 1000

    /**
     * nextLong excludes the upper bound, so each delay falls between 10000 and 119999 ms.
     */
    override fun backoffDurationMillisAt(retryCount: Int): Long = Random.nextLong(minTime, maxTime)
}
