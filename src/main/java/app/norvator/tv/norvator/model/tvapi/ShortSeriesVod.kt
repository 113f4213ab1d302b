/*
 * Holds one series-type video-on-demand asset's fields, passing the shared ones to the ShortAsset
 * constructor with the type always set to AssetType.VOD_SERIES and keeping age, year and genres as
 * properties of its own.
 */
package app.norvator.tv.norvator.model.tvapi

import app.norvator.tv.norvator.model.asset.AssetLabel
import app.norvator.tv.norvator.model.asset.TimeLabel

/**
 * As a data class, its generated equals, hashCode and copy cover every constructor property,
 * including assetOwner and sportEvent, which are var and can change after construction; assetOwner
 * and the three label fields default to null when omitted.
 */
data class ShortSeriesVod(
    override val id: String,
    override val title: String,
    override val label: String?,
    override val description: String?,
    override val images: ArrayList<AssetImage>,
    override val overlays: List<AssetOverlay>,
    override val deals: List<AssetDeal>?,
    override val ratingCategories: List<String>?,
    override val credits: List<AssetCredit>?,
    override val qualities: List<String>?,
    override val downloadAvailable: Boolean,
    override val statsAssetTitle: String?,
    val age: Int,
    val year: Int,
    override val owner: String?,
    val genres: List<AssetInfo>?,
    override var assetOwner: AssetOwner? = null,
    override var sportEvent: Boolean,
    override val assetLabel: AssetLabel? = null,
    override val timeLabel: TimeLabel? = null,
    override val tvGuideAssetLabel: AssetLabel? = null,
    override val isPromo: Boolean,
    override val isNewlyAdded: Boolean,
    override val isNewEpisodes: Boolean,
    override val isLastChance: Boolean,
    override val isAvailableSoon: Boolean
) : ShortAsset(
    id,
    AssetType.VOD_SERIES,
    title,
    label,
    description,
    images,
    overlays,
    deals,
    ratingCategories,
    credits,
    qualities,
    downloadAvailable,
    statsAssetTitle,
    sportEvent
), VodAsset, LabeledAsset, VODLabelAsset
