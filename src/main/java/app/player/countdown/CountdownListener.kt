/*
 * Callbacks through which the countdown timer reports progress, near-end, countdown seconds,
 * finish and cancellation.
 */
package app.player.countdown

interface CountdownListener {
    fun onProgress(progress: Long)

    fun onNearEnd()

    fun onCountdown(countdownInSeconds: Int)

    fun onFinish()

    fun onReset()

    fun onCancelled()

    fun onThirtySecondsPassed()

}
