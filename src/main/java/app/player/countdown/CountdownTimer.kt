/*
 * Drives an end-of-playback countdown from two once-per-second tickers launched in the given
 * scope. startCountdown resets state and starts an outer ticker that reads progress and duration,
 * reports progress, and fires onNearEnd once. When the time left enters the threshold window, it
 * starts an inner ticker that counts down independently of playback and calls onFinish at zero.
 * Both tickers share the listener and the latch flags, which only reset() clears.
 */
package app.player.countdown

import app.ui.tickerLong
import app.norvator.tv.norvator.model.tvapi.getNow
import java.util.concurrent.TimeUnit
import kotlin.math.min
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class CountdownTimer(
    private val scope: CoroutineScope,
    private val getProgress: () -> Long,
    private val getDuration: () -> Long
) {
    /**
     * The near-end and countdown checks pass only once getNow() reaches this value minus the
     * relevant threshold in milliseconds.
     */
    var endTime: Long = -1
    private var timerSubscription: Job? = null
    private var countdownTimerSubscription: Job? = null
    /**
     * Set by cancel() so the outer ticker does not restart the countdown; cleared once the time
     * left leaves the countdown window.
     */
    private var countdownCancelled = false

    /**
     * Latch that makes onNearEnd fire at most once between resets.
     */
    private var nextApiCallStarted = false
    private var listener: CountdownListener? = null

    private var is30SecPassed: Boolean = false


    // Notifies once when the playback gets within the refresh window before the end
    private fun notifyIfNearEnd(secondsLeft: Int, almostThreshold: Long, listener: CountdownListener) {
        // With the default almostThreshold of 15, this window is 25 seconds, so onNearEnd fires
        // about ten seconds before the countdown starts.
        val defaultRefreshThreshold = almostThreshold + DEF_REFRESH_BINGEWATCHING_THRESHOLD
        if (secondsLeft <= defaultRefreshThreshold) {
            if (getNow() >= endTime - TimeUnit.SECONDS.toMillis(defaultRefreshThreshold)) {
                if (!nextApiCallStarted) {
                    nextApiCallStarted = true
                    listener.onNearEnd()
                }
            }
        }
    }

    private fun cancelCountdownInternal() {
        countdownTimerSubscription?.cancel()
        // onCancelled is reported only when a countdown job actually existed.
        countdownTimerSubscription?.let {
            listener?.onCancelled()
        }
        countdownTimerSubscription = null
    }

    fun cancel() {
        cancelCountdownInternal()
        countdownCancelled = true
    }

    fun startCountdown(almostThreshold: Long = DEF_ALMOST_THRESHOLD, listener: CountdownListener, nextCountdownDuration: Long = -1) {
        // Cancels any earlier tickers and clears the latches, so repeated calls never stack
        // tickers.
        reset()

        this.listener = listener

        timerSubscription = scope.launch {
            tickerLong(1, TimeUnit.SECONDS).collect {
                listener.onProgress(getProgress())

                val millyTimeLeft = getDuration() - getProgress()
                var secondsLeft = TimeUnit.MILLISECONDS.toSeconds(millyTimeLeft).toInt()
                // For example, duration 100000 and progress 88500 give 11500 ms, so secondsLeft is
                // 11 and countdownInSeconds is min(11, 15) = 11.
                val countdownInSeconds = min(secondsLeft.toLong(), if (nextCountdownDuration == -1L) almostThreshold else nextCountdownDuration)
                notifyIfNearEnd(secondsLeft, almostThreshold, listener)

                if (secondsLeft <= almostThreshold && getNow() >= endTime - TimeUnit.SECONDS.toMillis(almostThreshold)) {
                    // The null check keeps the inner ticker from being started again on every
                    // outer tick.
                    if (!countdownCancelled && countdownTimerSubscription == null) {
                        listener.onCountdown(countdownInSeconds.toInt())

                        countdownTimerSubscription = scope.launch {
                            tickerLong(1, TimeUnit.SECONDS).collect {
                                // Counts down from the ticker value rather than from playback
                                // progress, so it keeps running even if progress stalls.
                                val secondsLeft = (countdownInSeconds - it).toInt()
                                if (secondsLeft <= 0) {
                                    listener.onFinish()
                                    countdownTimerSubscription?.cancel()
                                    countdownTimerSubscription = null
                                    // reset also stops the outer ticker, so no progress callbacks
                                    // follow onFinish.
                                    reset()
                                } else {
                                    listener.onCountdown(secondsLeft)
                                }
                            }
                        }
                    }
                } else {
                    // Seeking back out of the window cancels the countdown and re-arms it for the
                    // next approach.
                    cancelCountdownInternal()
                    countdownCancelled = false
                }

                // The outer ticker's value, not playback time, decides this; it fires once per
                // start.
                if (it >= 30 && !is30SecPassed) {
                    is30SecPassed = true
                    listener.onThirtySecondsPassed()
                }
            }
        }
    }

    fun reset() {
        is30SecPassed = false
        timerSubscription?.cancel()
        timerSubscription = null
        nextApiCallStarted = false

        cancelCountdownInternal()
    }

    companion object {
        private const val DEF_ALMOST_THRESHOLD = 15L
        private const val DEF_REFRESH_BINGEWATCHING_THRESHOLD = 10L
    }
}
