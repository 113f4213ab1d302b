package tv.norvator.download_to_go.exoplayer.model

/** A failed download or licence request: its asset, a message (a translation key) and the error. */
data class DownloadErrorEvent(
    val assetData: AssetData,
    val message: String?,
    val error: String?,
)

object DownloadErrorUtils {
    fun getDownloadId(assetData: AssetData): String = assetData.assetId

    fun getTitle(assetData: AssetData): String? = assetData.title
}
