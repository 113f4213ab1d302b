package app.download.entity

/** A downloads row with the subtitles rows that refer to it. */
class DownloadEntity(
    val download: DownloadRecord,
    val subtitles: List<DownloadStateRow>,
)
