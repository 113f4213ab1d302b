/*
 * Adaptive track selection that tells a QosTracker whenever the selected track changes. The nested
 * factory creates one instance per track group, all sharing the same tracker. Each
 * updateSelectedTrack saves the current index, lets the base class adapt, then compares the old
 * index with the new one.
 */
package app.player.tracks

import app.player3.QosTracker
import com.google.android.exoplayer2.source.TrackGroup
import com.google.android.exoplayer2.source.chunk.MediaChunk
import com.google.android.exoplayer2.source.chunk.MediaChunkIterator
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.upstream.BandwidthMeter
import com.google.android.exoplayer2.util.Clock
import com.google.common.collect.ImmutableList

/**
 * The three numbers are, in milliseconds, the minimum buffer before raising quality (10 s), the
 * maximum buffer for lowering quality (25 s), and the minimum buffer kept after discarding (25 s).
 */
class StatisticAdaptiveTrackSelection(
    private val statisticController: QosTracker,
    group: TrackGroup,
    tracks: IntArray,
    type: Int,
    bandwidthMeter: BandwidthMeter,
    adaptationCheckpoints: MutableList<AdaptiveTrackSelection.AdaptationCheckpoint>
) : AdaptiveTrackSelection(
    group,
    tracks,
    type,
    bandwidthMeter,
    10_000,
    25_000,
    25_000,
    AdaptiveTrackSelection.DEFAULT_MAX_WIDTH_TO_DISCARD,
    AdaptiveTrackSelection.DEFAULT_MAX_HEIGHT_TO_DISCARD,
    AdaptiveTrackSelection.DEFAULT_BANDWIDTH_FRACTION,
    AdaptiveTrackSelection.DEFAULT_BUFFERED_FRACTION_TO_LIVE_EDGE_FOR_QUALITY_INCREASE,
    adaptationCheckpoints,
    Clock.DEFAULT
) {

    class StatisticAdaptiveTrackSelectionFactory(
        private val statisticController: QosTracker
    ) : AdaptiveTrackSelection.Factory() {

        override fun createAdaptiveTrackSelection(
            group: TrackGroup,
            tracks: IntArray,
            type: Int,
            bandwidthMeter: BandwidthMeter,
            adaptationCheckpoints: ImmutableList<AdaptiveTrackSelection.AdaptationCheckpoint>
        ): AdaptiveTrackSelection {
            return StatisticAdaptiveTrackSelection(
                statisticController,
                group,
                tracks,
                type,
                bandwidthMeter,
                adaptationCheckpoints
            )
        }
    }

    /**
     * The parameter holds the index from before the update, and the property holds the index after
     * it. For example, 2 then 1 notifies the tracker, while 2 then 2 does not. The tracker
     * receives this selection so it can read the new state.
     */
    private fun notifySelectionChanged(selectedIndex: Int) {
        if (selectedIndex != this.selectedIndex) {
            statisticController.updateVideoTrack(this)
        }
    }

    override fun updateSelectedTrack(
        playbackPositionUs: Long,
        bufferedDurationUs: Long,
        availableDurationUs: Long,
        queue: List<MediaChunk>,
        mediaChunkIterators: Array<MediaChunkIterator>
    ) {
        // This has to be read before the super call, or the change would never be seen.
        val selectedIndex = selectedIndex
        super.updateSelectedTrack(
            playbackPositionUs,
            bufferedDurationUs,
            availableDurationUs,
            queue,
            mediaChunkIterators
        )
        notifySelectionChanged(selectedIndex)
    }
}
