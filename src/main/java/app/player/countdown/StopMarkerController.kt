/*
 * Tracks how far playback of one asset has got and saves that as a stop marker: through
 * MemberSelectionUseCase for online content, or through DownloadRepository when an offline asset
 * id is given. updatePlayback records the asset, position and length, and starts a repeating
 * countdown timer. Each tick moves the marker kept in shared preferences forward. Each finish
 * sends that stored marker and starts the timer again. stopTimer cancels the timer and sends the
 * final progress, and the fields are shared between the timer callbacks and coroutines launched on
 * the given scope.
 */
package app.player.countdown

import android.util.Log
import app.controllers.MemberSelectionUseCase
import app.di3.AppComponent
import app.download.db.DownloadRepository
import app.prefs2.UserPreferences
import app.prefs2.isPlayableNow
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.TvApiStopMarker
import app.norvator.tv.norvator.model.tvapi.response.ShortStopMarker
import app.ui.CountDownTimer2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.util.concurrent.TimeUnit

class StopMarkerController(
        private val dp: AppComponent,
        private val markersController: MemberSelectionUseCase,
        private val scope: CoroutineScope,
        private val downloadsDaoAccess: DownloadRepository,
        sharedPrefs: UserPreferences) {

    private var startTime = 0L
    private var timerSet = false
    private var duration = 0L
    private var tvapiAssetID: String? = null
    private var nextAssetThreshold = STOP_MARKER_TIME_RESTRICTION_MS

    /**
     * The preference is in seconds, so 120 becomes 120000 ms. When it is unset, the value falls
     * back to 300000 ms.
     */
    private val EVENTS_DELAY_SEND = sharedPrefs.getEventsDelaySeconds()?.toInt()?.times(1000) ?: _EVENTS_DELAY_SEND
    private var isOnlineContent = true
    /**
     * onFinish calls start() again, so sending and saving repeat until cancelTimer is called.
     */
    private val countdownTimer = object : CountDownTimer2(EVENTS_DELAY_SEND, EVENTS_DELAY_SAVE) {
        override fun onFinish() {
            updateStopMarker()
            start()
        }

        override fun onTick(millisUntilFinished: Long) {
            saveProgress()
        }
    }

    /**
     * Returns null until updatePlayback has set an asset id, and it uses the duration from the
     * latest updatePlayback call.
     */
    private fun createStopMarker(position: Long, isFinished: Boolean = false): TvApiStopMarker? {
        return tvapiAssetID?.let { TvApiStopMarker(it, ShortStopMarker(position, duration, isFinished)) }
    }

    private fun hasValidAssetId(stopMarker: TvApiStopMarker?): Boolean {
        return !stopMarker?.assetId.isNullOrBlank()
    }

    /**
     * Sends the starting position at once on the first updatePlayback, before any timer cycle has
     * run.
     */
    private suspend fun saveStopMarker() {
        val stopMarker = createStopMarker(startTime)
        val assetId = tvapiAssetID
        if (assetId != null && stopMarker != null) {
            if (isOnlineContent)
                markersController.updateMarker(assetId, stopMarker.stopMarker)
            else
                downloadsDaoAccess.updateMarker(stopMarker.stopMarker.position, assetId)
        }
    }

    /**
     * Each tick adds EVENTS_DELAY_SAVE to the stored position, so 40000 becomes 50000. If the
     * stored marker belongs to another asset, counting restarts from startTime plus 10000.
     */
    private fun saveProgress() {
        if (isAssetIdMissing()) return
        val stopMarker = dp.sharedPrefs.getStopMarker()
        val position = when {
            stopMarker != null && stopMarker.assetId == tvapiAssetID -> stopMarker.stopMarker.position
            else -> startTime
        } + EVENTS_DELAY_SAVE

        createStopMarker(position)?.let {
            dp.sharedPrefs.setStopMarker(it)
        }
    }


    private fun isAssetIdMissing() = tvapiAssetID.isNullOrBlank()

    fun updateStopMarker(progress: Long? = null) : ShortStopMarker? {
        val stopMarker = dp.sharedPrefs.getStopMarker()
        if (hasValidAssetId(stopMarker)) {
            // An explicit progress wins. Otherwise the stored position is advanced by one save
            // step.
            var position = progress ?: ((stopMarker?.stopMarker?.position ?: 0L) + EVENTS_DELAY_SAVE)
            var isFinished = stopMarker?.stopMarker?.finished ?: false
            val assetId = stopMarker?.assetId
            val duration = stopMarker?.stopMarker?.duration
            if (assetId != null && duration != null) {
                // Close enough to the end: the asset counts as finished
                if (duration > 0 && duration - position <= nextAssetThreshold) {
                    // With a duration of 600000, a position of 575000 and a threshold of 30000,
                    // the gap is 25000, so the marker is sent with position -1 and finished set to
                    // true.
                    position = -1
                    isFinished = true
                }

                val asset = ShortStopMarker(position, duration, isFinished)
                scope.launch {
                    persistStopMarker(assetId, asset)
                    // A finished marker clears the preference, so the next tick or finish has
                    // nothing to resend for this asset.
                    dp.sharedPrefs.setStopMarker(if (isFinished) null else createStopMarker(position))
                }
                return asset
            }
        }
        return null
    }

    suspend fun persistStopMarker(assetId: String, stopMarker: ShortStopMarker) {
        // The offline branch always yields false, so the log line only records online saves that
        // return a non-null result.
        val updated = when (isOnlineContent) {
            true -> markersController.saveMarker(assetId, stopMarker) != null
            false -> {
                downloadsDaoAccess.updateMarker(stopMarker.position, assetId)
                false
            }
        }
        if (updated) {
            Log.d(TAG, "StopMarker added correctly.")
        }
    }

    fun updatePlayback(
        streamSource: ShortAsset? = null,
        position: Long,
        length: Long,
        threshold: Long? = null,
        offlineAssetId: String? = null
    ) {
        isOnlineContent = offlineAssetId == null
        // Online sources for which isPlayableNow is true are not tracked at all.
        if (isOnlineContent && streamSource != null && streamSource.isPlayableNow) return

        scope.launch {
            tvapiAssetID = streamSource?.id ?: offlineAssetId
            if (isAssetIdMissing()) return@launch

            nextAssetThreshold = threshold ?: STOP_MARKER_TIME_RESTRICTION_MS

            startTime = position.also { duration = length }
            // The first call starts the timer and sends immediately. Later calls restart the timer
            // and only store position plus 10000 locally.
            if (!timerSet) {
                timerSet = true
                countdownTimer.start()
                saveStopMarker()
            } else {
                countdownTimer.cancelTimer()
                countdownTimer.start()

                createStopMarker(position + EVENTS_DELAY_SAVE)?.let {
                    dp.sharedPrefs.setStopMarker(it)
                }
            }
        }
    }

    /**
     * The marker is sent only if a timer was set. Clearing timerSet makes the next updatePlayback
     * take the first-call path again.
     */
    fun stopTimer(progress: Long) {
        if (timerSet) {
            countdownTimer.cancelTimer()
            updateStopMarker(progress)
        }
        timerSet = false
    }

    fun isTimerRunning(): Boolean {
        return countdownTimer.isPaused
    }

    fun startTimer() {
        if (timerSet) {
            if (!countdownTimer.isPaused) {
                countdownTimer.pauseTimer()
            }
        }
    }

    fun pauseTimer() {
        if (timerSet) {
            if (countdownTimer.isPaused) {
                countdownTimer.start()
            }
        }
    }

    companion object {
        private const val TAG = "StopMarkerController"
        /**
         * This is both the timer interval and the step added to stored positions.
         */
        private const val EVENTS_DELAY_SAVE = 10_000
        private const val _EVENTS_DELAY_SEND = 300_000
        private val STOP_MARKER_TIME_RESTRICTION_MS = TimeUnit.SECONDS.toMillis(30)
    }
}
