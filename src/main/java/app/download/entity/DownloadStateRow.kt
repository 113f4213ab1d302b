package app.download.entity

/**
 * One row of the subtitles table: a subtitle file stored for the download whose row key is
 * [downloadId].
 */
class DownloadStateRow(
    val url: String?,
    val downloadId: String?,
    val language: String?,
    val subtitle: ByteArray?,
)
