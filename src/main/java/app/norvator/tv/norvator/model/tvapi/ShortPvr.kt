package app.norvator.tv.norvator.model.tvapi

/**
 * A recording. channelId can be null; recordedId is "" when unknown.
 */
data class ShortPvr(
    override val id: String,
    override val title: String,
    override val label: String?,
    override val description: String?,
    override val images: ArrayList<AssetImage>,
    override val overlays: List<AssetOverlay>,
    override val startTime: Long,
    override val endTime: Long,
    override val genres: List<AssetInfo>?,
    override val formats: List<AssetInfo>?,
    override val ratingCategories: List<String>?,
    override val credits: List<AssetCredit>?,
    override val qualities: List<String>?,
    override val deals: List<AssetDeal>?,
    override val downloadAvailable: Boolean,
    override val statsAssetTitle: String?,
    override val seriesId: String?,
    override var seriesTitle: String? = null,
    override val seriesSeason: String?,
    override val seriesEpisode: Int?,
    override val channelId: String?,
    override var channelTitle: String? = null,
    val recordedId: String,
    override val age: Int,
) : ShortAsset(
    id, AssetType.PVR, title, label, description, images, overlays, deals, ratingCategories, credits,
    qualities, downloadAvailable, statsAssetTitle
), PastAsset, EpisodeAsset, ShortAssetWithChannel
