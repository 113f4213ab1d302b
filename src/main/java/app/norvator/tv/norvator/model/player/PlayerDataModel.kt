package app.norvator.tv.norvator.model.player

import app.norvator.tv.norvator.model.tvapi.ShortAsset

/**
 * What the player controls show. Times are epoch millis; [duration] is read when needed, since
 * the player may learn it only after preparing.
 */
data class PlayerDataModel(
    val asset: ShortAsset,
    val episode: ShortAsset?,
    val startTime: Long,
    val endTime: Long,
    val stopMarkerPosition: Long,
    val duration: () -> Long,
    val hasBookmark: Boolean,
    val isFav: Boolean,
    val isRestart: Boolean,
    val isLive: Boolean,
    val isPlaying: Boolean,
    val ffIntervals: List<StreamInterval>?,
    val restartBufferInMillis: Long?,
    val timelineCues: List<EventTimelineCue>?
)
