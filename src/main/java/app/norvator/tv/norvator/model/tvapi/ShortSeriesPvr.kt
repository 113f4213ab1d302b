/*
 * Models a recorded series as a ShortAsset whose type is always PVR_SERIES, and implements
 * ShortAssetWithChannel for the channel fields.
 */
package app.norvator.tv.norvator.model.tvapi

/**
 * Genres, formats, channelId, recordedId, age and channelTitle are not passed to ShortAsset and
 * are held only here. channelTitle defaults to null when omitted.
 */
data class ShortSeriesPvr(
    override val id: String,
    override val title: String,
    override val label: String?,
    override val description: String?,
    override val images: ArrayList<AssetImage>,
    override val overlays: List<AssetOverlay>,
    override val downloadAvailable: Boolean,
    override val statsAssetTitle: String?,
    override val deals: List<AssetDeal>?,
    val genres: List<AssetInfo>?,
    val formats: List<AssetInfo>?,
    override val ratingCategories: List<String>?,
    override val credits: List<AssetCredit>?,

    override val qualities: List<String>?,

    override val channelId: String?,

    val recordedId: String,
    val age: Int,
    override val channelTitle: String? = null
) :
    ShortAsset(id, AssetType.PVR_SERIES, title, label, description, images, overlays,
        deals, ratingCategories, credits, qualities, downloadAvailable, statsAssetTitle
    ), ShortAssetWithChannel
