package app.norvator.tv.norvator.model.player

/** Start of the interval in millis from the stream start. */
val StreamInterval.relativeStart: Long get() = start.getOverlap()

/** End of the interval in millis from the stream start. */
val StreamInterval.relativeEnd: Long get() = end.getOverlap()

/** A restart asked for while the player was paused. */
val AssetMediaUrl.isRestartFromPause: Boolean get() = isRestart && isPaused
