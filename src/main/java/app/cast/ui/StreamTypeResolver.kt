package app.cast.ui

import app.norvator.tv.norvator.model.player.PlayerStartingPoint
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortCatchup
import app.norvator.tv.norvator.model.tvapi.ShortEpg
import app.norvator.tv.norvator.model.tvapi.ShortPvr
import app.norvator.tv.norvator.model.tvapi.ShortSeriesEpg
import app.norvator.tv.norvator.model.tvapi.ShortSeriesPvr
import app.norvator.tv.norvator.model.tvapi.ShortSeriesVod
import app.norvator.tv.norvator.model.tvapi.ShortVod
import app.norvator.tv.norvator.model.tvapi.StreamType

/**
 * Resolves and maps [ShortAsset] and name strings to [StreamType].
 *
 * Determines the proper stream type for different asset types:
 * live TV, VOD, EPG replay, PVR recordings, trailers, and restart.
 *
 * Also provides mapping from a stream type name string to [StreamType].
 */
object StreamTypeResolver {

    /**
     * Determines the stream type based on asset class and playback context.
     *
     * Returns `null` for series-level assets (series EPG, series VOD, series PVR).
     */
    @JvmStatic
    fun resolve(
        asset: ShortAsset,
        isRestartStream: Boolean,
        startingPoint: PlayerStartingPoint? = null,
    ): StreamType? {
        // Order matters: a restart flag beats a trailer starting point, and both beat the asset's
        // own class.
        return when {
            isRestartStream -> StreamType.RESTART
            startingPoint == PlayerStartingPoint.TRAILER -> StreamType.TRAILER
            asset is ShortEpg -> {
                // Compared with the wall clock in milliseconds. A programme that has ended is
                // replay; one still running or not yet started counts as live.
                val isPastPlayback = asset.endTime < System.currentTimeMillis()
                if (isPastPlayback) StreamType.REPLAY else StreamType.LIVE_TV
            }
            asset is ShortVod -> StreamType.VOD
            asset is ShortPvr -> StreamType.PVR
            // Catchup assets resolve to TRAILER, the same mapping fromName gives to "Catchup".
            asset is ShortCatchup -> StreamType.TRAILER
            // Series-level assets have no single stream, so the caller gets null.
            asset is ShortSeriesEpg || asset is ShortSeriesVod || asset is ShortSeriesPvr -> null
            else -> StreamType.LIVE_TV
        }
    }

    /**
     * Maps a stream type name string to the corresponding [StreamType];
     * unknown names map to [StreamType.REPLAY].
     */
    @JvmStatic
    fun fromName(streamType: String): StreamType = when (streamType) {
        "Channel" -> StreamType.LIVE_TV
        "EPG" -> StreamType.REPLAY
        "VOD" -> StreamType.VOD
        "PVR" -> StreamType.PVR
        "Catchup" -> StreamType.TRAILER
        "Restart" -> StreamType.RESTART
        else -> StreamType.REPLAY
    }
}
