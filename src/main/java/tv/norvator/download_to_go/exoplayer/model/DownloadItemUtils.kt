package tv.norvator.download_to_go.exoplayer.model

object DownloadItemUtils {
    fun getAssetId(download: DownloadItem): String = download.assetData.assetId

    /** The asset's own name: an episode's title, otherwise the title. */
    fun getAssetName(download: DownloadItem): String = download.assetData.subTitle ?: download.assetData.title

    fun getAssetTitle(download: DownloadItem): String = getAssetName(download)

    /** The title of the download (for an episode, its series' title). */
    fun getTitle(download: DownloadItem): String = download.assetData.title

    fun getChannelId(download: DownloadItem): String? = download.cp

    fun getProgramId(download: DownloadItem): String? = download.epg

    fun isExpired(download: DownloadItem): Boolean =
        download.state == DownloadState.EXPIRED || download.isExpirable()
}
