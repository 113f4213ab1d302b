package tv.norvator.download_to_go.exoplayer.model

object DownloadStateUtils {
    /** A download that has started and not finished: it has a progress to show. */
    fun isDownloading(state: DownloadState): Boolean =
        state == DownloadState.DOWNLOADING || state == DownloadState.PAUSED

    /** Queued, running or paused. */
    fun isInProgress(state: DownloadState): Boolean =
        state == DownloadState.QUEUED || isDownloading(state)

    fun isPlayable(state: DownloadState): Boolean = state == DownloadState.COMPLETED

    fun isPlaybackBlocked(state: DownloadState): Boolean = !isPlayable(state)
}
