package app.download.entity

/**
 * One row of the downloads table. [id] is the download id with the user id appended (the row key,
 * which subtitles rows refer to); [downloadId] the download request's own id. Lists are stored as
 * text through [StringConverters].
 */
class DownloadRecord(
    val id: String,
    val downloadId: String?,
    val userId: String?,
    val assetId: String?,
    val assetTitle: String?,
    val episodeTitle: String?,
    val state: Int,
    val licenceUrl: String?,
    val keySet: ByteArray?,
    val seriesId: String?,
    val isSeriesAsset: Boolean,
    val bytesDownloaded: Long?,
    val duration: Long,
    val stopMarker: Long?,
    val seasonEpisodeInfo: String?,
    val genres: List<String>?,
    val formats: List<String>?,
    val seriesSeason: String?,
    val seriesEpisode: Int?,
    val age: Int,
    val type: String?,
    val quality: Int,
    val statsBlob: String?,
    val ratingCategories: List<String>?,
    val expirationTimestamp: Long,
    val playbackExpirationInSec: Long?,
    val image: ByteArray?,
    val seriesImage: ByteArray?,
)
