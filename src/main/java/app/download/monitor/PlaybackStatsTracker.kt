/*
 * Measures how long one playback lasts and hands the result to statistics reporting. A session
 * begins with start, which assigns the id that every other action checks. startTimer then launches
 * a one-second ticker in scope, while pause and resume only flip a flag the ticker reads. stop
 * cancels the ticker and sends the session when connected, or stores it in preferences otherwise.
 * It then clears all state, so the next start begins from zero.
 */
package app.download.monitor

import app.network.DownloadStatisticsManager
import app.prefs2.UserPreferences
import app.norvator.tv.norvator.ds.network.NetworkReceiver
import app.norvator.tv.norvator.model.download_to_go.DownloadPlaybackSession
import app.norvator.tv.norvator.model.tvapi.getNowInTvApiDateFormat
import java.util.UUID
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.isActive

class PlaybackStatsTracker(
    private val sharedPrefs: UserPreferences,
    private val networkReceiver: NetworkReceiver,
    private val downloadStatisticsManager: DownloadStatisticsManager,
    private val scope: CoroutineScope
) {
    private var startTime = ""
    private var uuid = ""
    private var statsBlob = ""
    /**
     * Counts every tick, paused or not, while durationExPause counts only unpaused ticks. Example:
     * 10 ticks with pause held for 3 of them gives duration 10 and durationExPause 7.
     */
    private var duration = 0L
    private var durationExPause: Long = 0L
    private var isPaused = false
    private var timerJob: Job? = null

    // Ticks once a second; paused seconds count only towards duration
    private val timerFlow: Flow<Long> = flow {
        // The loop ends when the collecting job is cancelled. The flow is cold, so each launchIn
        // runs its own loop over the shared counters.
        while (coroutineContext.isActive) {
            delay(1000)
            duration++
            if (!isPaused) {
                durationExPause++
            }
        }
    }

    private fun resetState() {
        startTime = ""
        uuid = ""
        statsBlob = ""
        duration = 0
        durationExPause = 0
        isPaused = false
        timerJob = null
    }

    // A session is valid once start() has assigned it an id
    private fun runIfValid(doIfValid: () -> Unit) {
        // Before start, or after stop has reset uuid to empty, the wrapped action is skipped.
        if (uuid.isNotEmpty()) doIfValid()
    }

    private fun reportSession(session: DownloadPlaybackSession) {
        downloadStatisticsManager.sendSessions(listOf(session))
    }

    private fun saveSession(session: DownloadPlaybackSession) {
        sharedPrefs.saveDownloadSession(session)
    }

    fun stop() {
        // Cancels the ticker first. A stop with no prior start only cancels and resets, sending
        // nothing.
        timerJob?.cancel()
        runIfValid {
            val downloadSession = DownloadPlaybackSession(statsBlob, startTime, uuid, duration, durationExPause)
            if (networkReceiver.isConnected()) {
                reportSession(downloadSession)
            } else {
                saveSession(downloadSession)
            }
        }
        // Runs whether or not a session existed, so a second stop finds no id and neither sends
        // nor saves anything.
        resetState()
    }

    fun start(statsBlob: String) {
        this.statsBlob = statsBlob
        this.uuid = UUID.randomUUID().toString()
        this.startTime = getNowInTvApiDateFormat()
    }

    fun pause() {
        this.isPaused = true
    }

    fun resume() {
        this.isPaused = false
    }

    /**
     * Must follow start. Called before it, no timer is launched and both durations stay at 0.
     */
    fun startTimer() {
        runIfValid {
            timerJob = timerFlow.launchIn(scope)
        }
    }

    companion object
}
