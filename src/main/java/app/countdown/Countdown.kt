/*
 * Produces a Flow of the time left until an end time, recomputed from getNow every interval and
 * emitted only when it changes. startCountdown and resumeTimer set endTime and unpause, while
 * schedulePause takes effect after the next delay. With restart on, reaching zero starts the same
 * duration again. State lives in plain fields shared by the collecting loop and by callers.
 */
package app.countdown

import app.norvator.tv.norvator.model.tvapi.getNow
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.isActive

class Countdown(val interval: Long = DEFAULT_INTERVAL, private val restart: Boolean = true) : Flow<Long> {

    companion object {
        private const val DEFAULT_INTERVAL = 100L
    }

    private var duration = 0L
    private var endTime = 0L
    private var timeLeft = 0L

    private var isPauseScheduled = false
    /**
     * Starts paused, so nothing is emitted until startCountdown or resumeTimer is called.
     */
    private var isPausedInternal = true

    /** Reset when tick emitted */
    var isFirstEmission = false

    val isPaused: Boolean
        get() = isPausedInternal || isPauseScheduled

    fun isRunning() = !isPausedInternal

    fun hasDuration() = duration > 0L

    private val flow = flow {
        // -1 never equals a value coerced to at least 0, so the first computed time left is always
        // emitted, even 0.
        var howMuch = -1L
        while (currentCoroutineContext().isActive) {
            if (isRunning()) {
                timeLeft = (endTime - getNow()).coerceAtLeast(0L)

                if (timeLeft != howMuch) {
                    emit(timeLeft)
                    howMuch = timeLeft

                    if (restart && timeLeft == 0L) {
                        // With a duration of 0 the restart sets endTime to now, so timeLeft stays
                        // 0, equals howMuch and is not emitted again.
                        startCountdown(duration)
                    }
                }
            }
            delay(interval)
            if (isPauseScheduled) {
                isPausedInternal = true
                isPauseScheduled = false
            }
        }
    }

    override suspend fun collect(collector: FlowCollector<Long>) {
        flow.collect(collector)
    }

    fun schedulePause() {
        isPauseScheduled = true
    }

    fun resumeTimer() {
        if (isPaused) {
            // Rebuilds the end from the saved time left: with 3000 left at pause and a resume at
            // now 10000, endTime becomes 13000.
            endTime = getNow() + timeLeft
            resetPauseState()
        }
    }

    fun startCountdown(duration: Long) {
        this.duration = duration
        endTime = getNow() + duration
        resetPauseState()
    }

    fun reset() {
        duration = 0L
        endTime = 0L
    }

    private fun resetPauseState() {
        isPausedInternal = false
        isPauseScheduled = false
    }
}
