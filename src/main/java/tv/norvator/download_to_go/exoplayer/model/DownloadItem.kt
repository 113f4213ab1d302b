package tv.norvator.download_to_go.exoplayer.model

/**
 * One download as the downloads database keeps it. [id] is the ExoPlayer download request's id.
 * [keySetId] is the offline licence's key set; [licenseExpiry] the licence's end in epoch millis,
 * -1 when it has none; [playbackDuration] the licence's playback duration in seconds. [quality] is
 * the chosen video bitrate, [bytesDownloaded] the bytes so far, [stopMarker] the playback position
 * in millis. [epg] and [cp] are the EPG program id and the content provider (channel) id that the
 * download's media item carries.
 */
data class DownloadItem(
    val id: String,
    var downloadState: DownloadState,
    val licenseAcquisitionUrl: String?,
    val keySetId: ByteArray?,
    val assetData: AssetData,
    val errorReason: String?,
    val bytesDownloaded: Long?,
    val licenseExpiry: Long,
    val playbackDuration: Long?,
    val quality: Int,
    val customData: String?,
    val statsBlob: String?,
    val stopMarker: Long? = null,
    val subtitles: List<Subtitle>? = null,
    val epg: String? = null,
    val cp: String? = null,
) {
    /** The same as [downloadState]. */
    val state: DownloadState get() = downloadState

    /** The same as [assetData]. */
    val asset: AssetData get() = assetData
}

/** The download with this id, or null. */
fun List<DownloadItem>.findById(id: String): DownloadItem? = firstOrNull { it.id == id }

/** Whether the licence has an end and it has passed. */
fun DownloadItem.isExpirable(): Boolean = licenseExpiry > 0 && System.currentTimeMillis() >= licenseExpiry

/** The season of an episode; 0 when there is none or it is not a number. */
fun DownloadItem.seasonNumber(): Int = assetData.seriesSeason?.toIntOrNull() ?: 0
