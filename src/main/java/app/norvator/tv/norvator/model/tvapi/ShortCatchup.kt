package app.norvator.tv.norvator.model.tvapi

import app.norvator.tv.norvator.model.asset.AssetLabel
import app.norvator.tv.norvator.model.asset.TimeLabel

/**
 * A catch-up asset: a broadcast offered on demand. Times are millis; 0 means unknown.
 */
data class ShortCatchup(
    override val id: String,
    override val title: String,
    override val label: String?,
    override val description: String?,
    override val images: ArrayList<AssetImage>,
    override val overlays: List<AssetOverlay>,
    override val deals: List<AssetDeal>?,
    val startTime: Long,
    val endTime: Long,
    val genres: List<AssetInfo>?,
    override val ratingCategories: List<String>?,
    override val credits: List<AssetCredit>?,
    override val qualities: List<String>?,
    override val downloadAvailable: Boolean,
    override val statsAssetTitle: String?,
    override val seriesId: String?,
    override var seriesTitle: String? = null,
    override val seriesSeason: String?,
    override val seriesEpisode: Int?,
    val trailer: Boolean,
    val duration: Int,
    val age: Int,
    override val assetLabel: AssetLabel? = null,
    override val timeLabel: TimeLabel? = null,
    override val tvGuideAssetLabel: AssetLabel? = null,
    override val isPromo: Boolean,
    override val isNewlyAdded: Boolean,
    override val isNewEpisodes: Boolean,
    override val isLastChance: Boolean,
    override val isAvailableSoon: Boolean,
) : ShortAsset(
    id, AssetType.CATCHUP, title, label, description, images, overlays, deals, ratingCategories, credits,
    qualities, downloadAvailable, statsAssetTitle
), EpisodeAsset, LabeledAsset, VODLabelAsset
