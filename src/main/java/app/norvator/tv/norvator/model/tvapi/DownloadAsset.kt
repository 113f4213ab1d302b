package app.norvator.tv.norvator.model.tvapi

/**
 * A downloaded asset that the offline player plays: the download's id, its licence, its age
 * rating ([asset]) and its languages and regions.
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
    override val title: String = "",
    val genres: List<AssetInfo>? = null,
    val formats: List<AssetInfo>? = null,
) : ShortAsset(
    assetUid, AssetType.VOD, title, null, null, arrayListOf(), emptyList(), null, null, null, null, false, null
) {
    /** The age rating, 0 when there is none. */
    val age: Int get() = asset ?: 0
}
