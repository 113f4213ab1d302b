package app.norvator.tv.norvator.model.tvapi

/**
 * A downloaded asset as the offline player checks it: the download, its licence and its
 * restrictions.
 */
data class DownloadAsset(
    val assetUid: String,
    val licenseId: String,
    val asset: Int?,
    val dubbedLanguages: List<AssetInfo>? = null,
    val subtitleLanguages: List<AssetInfo>? = null,
    val regions: List<String>? = null,
    val epgId: String? = null,
    val expiredAt: Long? = null,
    val airDate: Long? = null,
)
