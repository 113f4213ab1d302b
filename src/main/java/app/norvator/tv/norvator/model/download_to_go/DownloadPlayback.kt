package app.norvator.tv.norvator.model.download_to_go

/** A licence: the offline key set and how long it and its playback stay valid (seconds). */
data class DrmData(
    val keySet: ByteArray,
    val licenseDurationInSec: Long?,
    val playbackDurationInSec: Long?
)

/** One offline playback session, kept until it is reported. Durations are millis; startTime is an ISO time. */
data class DownloadPlaybackSession(
    val statsBlob: String?,
    val startTime: String,
    val uuid: String,
    val duration: Long,
    val durationExPause: Long
)

/** The report of offline playback sessions. */
data class DownloadPlaybackReport(
    val sessions: List<DownloadPlaybackSession>
)
