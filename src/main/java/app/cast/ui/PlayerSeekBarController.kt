/*
 * Drives a casting seek bar from a one-second ticker. Each tick calls the callback's onTick,
 * reports one play event to analytics once the counter reaches 30, then reads progress and
 * duration from the callback and recomputes them per stream type. The result is written to the bar
 * as a 0–1000 value and to a remaining-time label. While the user scrubs, those updates are
 * paused; on release the bar position is turned back into a time and passed to seekBy as a delta,
 * and seekBy may refuse to move forward. The lateinit scope must be set before setCastingAsset
 * launches the ticker; reset and release stop the ticker.
 */
package app.cast.ui

import com.github.rubensousa.previewseekbar.PreviewBar
import android.widget.TextView
import app.actions.AnalyticsTracker
import app.ui.tickerLong
import app.prefs2.providerName
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.common.ui.seekbar.CustomSeekBar
import app.norvator.tv.norvator.model.tvapi.CastAsset
import app.norvator.tv.norvator.model.tvapi.EpisodeAsset
import app.norvator.tv.norvator.model.tvapi.PastAsset
import app.norvator.tv.norvator.model.tvapi.StreamType
import app.norvator.tv.norvator.model.tvapi.getNow
import app.ui.AppComponentHolder
import app.util2.DateTimeUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import org.joda.time.DateTimeZone
import org.joda.time.LocalDateTime
import java.util.concurrent.TimeUnit

/**
 * Controls the seek bar (progress bar) behavior while casting.
 *
 * It connects the custom seek bar, a one-second playback timer,
 * analytics tracking and the [PlayerCallback].
 */
class PlayerSeekBarController(
    private val seekBar: CustomSeekBar,
    private val endTimeView: TextView,
    private val callback: PlayerCallback
) {
    /**
     * Holds the exact listener instance added in init, so release can remove that same object.
     */
    private var seekBarChangeListener: PreviewBar.OnScrubListener? = null
    /**
     * The running ticker collection; it is non-null from setCastingAsset until cancelTimer runs.
     */
    private var timerSubscription: Job? = null
    /**
     * updateEndTime formats duration minus progress as milliseconds, so these two fields are
     * treated as millisecond spans.
     */
    private var duration = 0L
    private var progress = 0L

    /**
     * Makes the 30-second report fire once per asset; both reset and setCastingAsset clear it.
     */
    private var is30SecPassed = false
    /**
     * When true, seekBy rejects any positive delta.
     */
    private var isFastForwardDisabled = false

    /**
     * False between scrub start and stop, so ticks don't move the thumb under the user's finger.
     */
    private var updateSeekBar = true

    private var currentCastingAsset: CastAsset? = null
    private var restartProgressTimeListener: ((Long) -> Unit)? = null

    /**
     * Live TV ignores the callback's values and uses the programme window. Example: start 10:00,
     * end 11:00, now 10:15 gives a duration of 60 min and a progress of 15 min. If the asset is
     * not a PastAsset, both fields keep their old values.
     */
    private fun updateFromPastAsset() {
        val pastAsset = currentCastingAsset?.asset as? PastAsset
        pastAsset?.let { asset ->
            duration = asset.endTime - asset.startTime
            progress = getNow() - asset.startTime
        }
    }

    private fun setProgressAndDuration(progressTime: Long, durationTime: Long) {
        progress = progressTime
        duration = durationTime
    }

    /**
     * Handles restart streams.
     *
     * The duration comes from [PlayerCallback.durationRange], or else from the time since the asset started.
     * The restart listener gets the wall clock time of the current playback position.
     */
    private fun updateFromRestartAsset(progressTime: Long, durationTime: Long) {
        progress = progressTime
        // durationRange wins; otherwise the time elapsed since the asset's start; otherwise 0,
        // which makes toPermille return 0.
        duration = callback.durationRange ?: (currentCastingAsset?.asset as? PastAsset)?.let {
            getNow() - it.startTime
        } ?: 0L

        // durationTime minus progressTime is how far the position lags the player's end. Example:
        // a duration of 20 min and progress of 15 min reports now minus 5 min.
        restartProgressTimeListener?.invoke(getNow() - (durationTime - progressTime))
    }

    private fun refreshDisplay() {
        applySeekBarProgress()
        updateEndTime(duration - progress)
    }

    /**
     * A fixed collector object that sends each counter value emitted by the ticker to handleTick.
     */
    private val progressCollector = object : FlowCollector<Long> {
        override suspend fun emit(value: Long) {
            handleTick(value)
        }
    }

    /**
     * callback.onTick runs before refresh reads callback.progress and callback.duration.
     */
    private suspend fun handleTick(counter: Long) {
        callback.onTick()
        onCounterTick(counter)
        refresh()
    }

    private fun onCounterTick(counter: Long) {
        // After 30 seconds, report once (analytics/stats)
        if (counter >= 30 && !is30SecPassed) {
            is30SecPassed = true
            reportPlayback()
        }
    }

    private fun createTracker(): AnalyticsTracker = AppComponentHolder.getApiComponent()

    /**
     * Returns without reporting when there is no asset; a missing provider name is sent as an
     * empty string.
     */
    private fun reportPlayback() {
        val castingAsset = currentCastingAsset ?: return
        val asset = castingAsset.asset ?: return
        createTracker().trackAssetPlay(
            asset.title,
            asset.providerName.orEmpty(),
            (asset as? EpisodeAsset)?.seriesTitle
        )
    }

    /**
     * Converts progress and duration to a /1000 permille value for the progress bar.
     */
    private fun toPermille(position: Long, duration: Long): Int =
        if (duration <= 0) 0 else (position * PROGRESS_BAR_MAX / duration).toInt()

    /**
     * Nulling the field lets setCastingAsset tell that no timer is running.
     */
    private fun cancelTimer() {
        timerSubscription?.cancel()
        timerSubscription = null
    }

    /**
     * The span is formatted as a UTC clock time: 3,725,000 ms gives "01:02:05".
     */
    private fun updateEndTime(endTime: Long) {
        var endTimeStr = LocalDateTime(endTime, DateTimeZone.UTC).toString("HH:mm:ss")
        // Only the hour part is checked; the first "00:" match is that hour prefix, so 125,000 ms
        // shows "02:05".
        if (endTimeStr.substring(0, 2).contains("00"))
            endTimeStr = endTimeStr.replaceFirst("00:".toRegex(), "")
        // Anything at most DateTimeUtils.second shows "00:00" with no minus sign.
        endTimeView.text = if (endTime > DateTimeUtils.second) {
            "-$endTimeStr"
        } else {
            "00:00"
        }
    }

    private fun configureSeekBar(streamType: StreamType) {
        seekBar.apply {
            // Disabled for live TV
            isEnabled = streamType != StreamType.LIVE_TV
            max = PROGRESS_BAR_MAX // Fixed range for permille calculation
            isPreviewEnabled = false
        }
    }

    /**
     * Does nothing while scrubbing or when no asset is set. Otherwise the display and
     * onProgressUpdate get the recomputed fields, not the raw arguments.
     */
    private fun updateProgress(progressTime: Long, durationTime: Long) {
        if (updateSeekBar) {
            val castingAsset = currentCastingAsset ?: return
            val streamType = castingAsset.streamType

            when (streamType) {
                StreamType.LIVE_TV -> updateFromPastAsset()
                StreamType.RESTART -> updateFromRestartAsset(progressTime, durationTime)
                else -> setProgressAndDuration(progressTime, durationTime)
            }

            refreshDisplay()
            callback.onProgressUpdate(progress, duration)
        }
    }

    /**
     * The exception is printed and swallowed, so it does not leave the tick handler and end the
     * ticker job.
     */
    private fun applySeekBarProgress() {
        try {
            seekBar.progress = toPermille(progress, duration)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Converts a seek bar permille (0-1000) to a position within [duration].
     */
    fun toPosition(progress: Int, duration: Long): Long = ((progress * duration) / PROGRESS_BAR_MAX)

    /**
     * Resets all state: stops the timer, clears progress/duration
     * and removes the restart progress listener.
     */
    fun reset() {
        // updateSeekBar and the seek bar's configuration are left as they are.
        currentCastingAsset = null
        cancelTimer()
        is30SecPassed = false
        duration = 0L
        progress = 0L
        restartProgressTimeListener = null
        isFastForwardDisabled = false
    }

    /**
     * Starts playback tracking for a new asset.
     * Configures the seek bar appearance based on stream type and starts the 1-second timer.
     */
    fun setCastingAsset(castAsset: CastAsset) {
        // Each asset gets a fresh ticker below, so the counter and the 30-second report start
        // over.
        is30SecPassed = false
        currentCastingAsset = castAsset
        castAsset.streamType?.let { configureSeekBar(it) }

        // Cancelling first keeps two tickers from updating the bar at the same time.
        if (timerSubscription != null) cancelTimer()

        // Reads the lateinit scope, which throws if it was never assigned.
        timerSubscription = scope.launch {
            tickerLong(1, TimeUnit.SECONDS).collect(progressCollector)
        }
    }

    /**
     * Seeks by the given delta.
     */
    fun seekBy(deltaSeek: Long) {
        // A negative delta rewinds: a progress of 60,000 with a delta of -10,000 gives 50,000.
        val newPosition = progress + deltaSeek
        // With fast forward disabled, a positive delta shows a message and skips onSeek; a zero or
        // negative delta goes through.
        if (isFastForwardDisabled) {
            if (newPosition > progress) {
                callback.showMessage("sg.ui.player.seek", "sg.ui.player.seek.channel")
                return
            }
        }
        // Only the upper bound is clamped; a negative result is passed on as is.
        val seekPosition = newPosition.coerceAtMost(duration)
        callback.onSeek(seekPosition)
    }

    /**
     * Full cleanup - also removes the seek bar listener.
     */
    fun release() {
        reset()
        seekBarChangeListener?.let { seekBar.removeOnScrubListener(it) }
        seekBarChangeListener = null
    }

    fun setFastForwardDisabled(disable: Boolean) {
        isFastForwardDisabled = disable
    }

    /**
     * Called on every restart-stream update with the wall-clock position; null stops the calls.
     */
    fun setRestartProgressTimeListener(restartProgressTimeListener: ((Long) -> Unit)?) {
        this.restartProgressTimeListener = restartProgressTimeListener
    }

    /**
     * Re-reads controller state and updates the seek bar.
     */
    fun refresh() {
        updateProgress(callback.progress, callback.duration)
    }

    /**
     * progress and duration are read on every update; durationRange is used only for restart
     * streams; onProgressUpdate receives the computed values.
     */
    interface PlayerCallback {
        fun onProgressUpdate(progress: Long, duration: Long)
        fun onSeek(progress: Long)
        fun onTick()
        val progress: Long
        val duration: Long
        val durationRange: Long?
        fun showMessage(titleTrans: String, contentTrans: String)
    }

    init {
        seekBarChangeListener = object : PreviewBar.OnScrubListener {
            override fun onScrubMove(previewBar: PreviewBar?, progress: Int, fromUser: Boolean) {
                if (!fromUser) return
                // Scrubbing only changes the label: permille 250 of a 600,000 duration gives
                // 150,000, and the label shows "-07:30".
                val newProgress = toPosition(progress, duration)
                updateEndTime(duration - newProgress)
            }

            override fun onScrubStart(previewBar: PreviewBar) {
                updateSeekBar = false
            }

            override fun onScrubStop(previewBar: PreviewBar) {
                updateSeekBar = true
                createTracker().trackProfileOpened()

                // Compute delta and seek
                val newProgress = toPosition(seekBar.progress, duration)
                // The delta is measured from the last stored progress and seekBy adds it back, so
                // the target equals newProgress unless it is clamped or blocked.
                val deltaSeek = newProgress - progress
                seekBy(deltaSeek)
            }
        }
        ExApplication.appComponent().inject(this)
        seekBar.addOnScrubListener(seekBarChangeListener)
    }

    lateinit var scope: CoroutineScope

    // Permille scale for progress bar display (0-1000)
    companion object {
        private const val PROGRESS_BAR_MAX = 1000
    }
}
