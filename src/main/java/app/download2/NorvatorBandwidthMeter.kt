/*
 * Estimates download bitrate from transfer callbacks and shares one meter so recent statistics
 * carry over. Start and end callbacks bracket a sample window that spans overlapping streams,
 * bytes accumulate in between, and each end adds a weighted sample to a sliding percentile. The
 * median becomes the estimate once enough total time or bytes are seen, and every sample is
 * reported to listeners. The companion returns the same instance while it is at most a minute old,
 * and otherwise replaces it.
 */
package app.download2

import android.os.Handler
import android.os.SystemClock
import android.util.Log
import com.google.android.exoplayer2.upstream.BandwidthMeter
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.SlidingPercentile
import com.google.android.exoplayer2.upstream.TransferListener
import com.google.android.exoplayer2.util.Assertions
import kotlin.math.sqrt

/**
 * BandwidthMeter whose statistics can be reused for a limited time through [getOrCreateMeter]
 */
class NorvatorBandwidthMeter(
    eventHandler: Handler?,
    eventListener: BandwidthMeter.EventListener?,
    maxWeight: Int = 2000
) : BandwidthMeter, TransferListener {
    private val eventDispatcher: BandwidthMeter.EventListener.EventDispatcher =
        BandwidthMeter.EventListener.EventDispatcher()
    /**
     * Samples are weighted by the square root of their byte count, so larger transfers count more.
     * The oldest samples drop out once the total weight exceeds maxWeight.
     */
    private val slidingPercentile: SlidingPercentile
    /**
     * Number of transfers currently open. The sample window stays open while this is above zero.
     */
    private var streamCount = 0
    private var sampleStartTimeMs: Long = 0
    private var sampleBytesTransferred: Long = 0
    private var totalElapsedTimeMs: Long = 0
    private var totalBytesTransferred: Long = 0
    /**
     * Stays -1 until enough data has been seen for an estimate.
     */
    private var bitrateEstimate: Long

    init {
        if (eventHandler != null && eventListener != null) {
            eventDispatcher.addListener(eventHandler, eventListener)
        }
        slidingPercentile = SlidingPercentile(maxWeight)
        bitrateEstimate = -1L
    }

    private fun notifyBandwidthSample(elapsedMs: Int, bytes: Long, bitrate: Long) {
        eventDispatcher.bandwidthSample(elapsedMs, bytes, bitrate)
    }

    override fun addEventListener(eventHandler: Handler, eventListener: BandwidthMeter.EventListener) {
        eventDispatcher.addListener(eventHandler, eventListener)
    }

    @Synchronized
    override fun getBitrateEstimate(): Long {
        return bitrateEstimate
    }

    override fun getTransferListener(): TransferListener {
        return this
    }

    @Synchronized
    override fun onBytesTransferred(
        source: DataSource,
        dataSpec: DataSpec,
        isNetwork: Boolean,
        bytesTransferred: Int
    ) {
        sampleBytesTransferred += bytesTransferred.toLong()
    }

    @Synchronized
    override fun onTransferEnd(source: DataSource, dataSpec: DataSpec, isNetwork: Boolean) {
        // An end without a matching start fails this check.
        Assertions.checkState(streamCount > 0)
        val nowMs = SystemClock.elapsedRealtime()
        val sampleElapsedTimeMs = (nowMs - sampleStartTimeMs).toInt()
        totalElapsedTimeMs += sampleElapsedTimeMs.toLong()
        totalBytesTransferred += sampleBytesTransferred
        if (sampleElapsedTimeMs > 0) {
            // Bytes times 8000 divided by milliseconds gives bits per second. For example, 50,000
            // bytes in 400 ms gives 1,000,000 bps.
            val bitsPerSecond = (8000 * sampleBytesTransferred).toFloat() / sampleElapsedTimeMs
            slidingPercentile.addSample(sqrt(sampleBytesTransferred.toDouble()).toInt(), bitsPerSecond)
            // The estimate changes only after 2000 ms or 256 KiB in total. Until then it keeps its
            // previous value, which starts at -1.
            if (totalElapsedTimeMs >= ELAPSED_MILLIS_FOR_ESTIMATE || totalBytesTransferred >= BYTES_TRANSFERRED_FOR_ESTIMATE) {
                val bitrateEstimateFloat = slidingPercentile.getPercentile(0.5f)
                // A NaN percentile is stored as -1, the same value as having no estimate.
                bitrateEstimate = if (bitrateEstimateFloat.isNaN()) -1L else bitrateEstimateFloat.toLong()
            }
        }
        notifyBandwidthSample(sampleElapsedTimeMs, sampleBytesTransferred, bitrateEstimate)

        // If other streams are still open, the next window starts now so overlapping transfers
        // share one timeline. Bytes are cleared in every case.
        streamCount--
        if (streamCount > 0) {
            sampleStartTimeMs = nowMs
        }
        sampleBytesTransferred = 0
    }

    override fun onTransferInitializing(source: DataSource, dataSpec: DataSpec, isNetwork: Boolean) {
        // Do nothing.
    }

    @Synchronized
    override fun onTransferStart(source: DataSource, dataSpec: DataSpec, isNetwork: Boolean) {
        // Only the first concurrent stream opens a window, and later streams join it.
        if (streamCount == 0) {
            sampleStartTimeMs = SystemClock.elapsedRealtime()
        }
        streamCount++
    }

    override fun removeEventListener(eventListener: BandwidthMeter.EventListener) {
        eventDispatcher.removeListener(eventListener)
    }

    companion object {
        private const val TAG = "NorvatorBandwidthMeter"

        private const val ELAPSED_MILLIS_FOR_ESTIMATE = 2000

        private const val BYTES_TRANSFERRED_FOR_ESTIMATE = 256 * 1024

        private const val BANDWIDTH_REMEMBER_DURATION_MS = 60000L
        private var currentMeter: NorvatorBandwidthMeter? = null
        private var usedTs: Long = 0
        private val LOCK = Any()
        fun getOrCreateMeter(now: Long): NorvatorBandwidthMeter {
            return synchronized(LOCK) {
                // usedTs is set only when a meter is created, so a meter is reused for 60 s after
                // creation no matter how often it is fetched.
                if (currentMeter != null && now - usedTs <= BANDWIDTH_REMEMBER_DURATION_MS) {
                    Log.d(TAG, "Reusing bandwidth statistics")
                } else {
                    if (currentMeter == null) {
                        Log.i(TAG, "Initializing bandwidth statistics")
                    } else {
                        Log.i(TAG, "Reinitializing bandwidth statistics")
                    }

                    // The replacement has no event handler or listener attached.
                    currentMeter = NorvatorBandwidthMeter(null, null)
                    usedTs = now
                }
                currentMeter!!
            }
        }
    }
}
