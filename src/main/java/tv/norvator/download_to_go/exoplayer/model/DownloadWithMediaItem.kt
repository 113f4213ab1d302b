package tv.norvator.download_to_go.exoplayer.model

import com.google.android.exoplayer2.MediaItem

/** A download with the media item that plays it (built from its ExoPlayer download request). */
data class DownloadWithMediaItem(
    val download: DownloadItem,
    val request: MediaItem,
) {
    /** The same as [download]. */
    val item: DownloadItem get() = download
}

/** The names some callers use for [DownloadWithMediaItem]. */
typealias DownloadState2 = DownloadWithMediaItem
typealias DownloadEntry = DownloadWithMediaItem

/** A download and its ExoPlayer progress, in percent (ExoPlayer's Download.percentDownloaded). */
data class DownloadListItem(
    val item: DownloadWithMediaItem,
    val progress: Float,
)

/** The name some callers use for [DownloadListItem]. */
typealias DownloadProgress = DownloadListItem
