package app.norvator.tv.norvator.model.tvapi

import app.norvator.tv.norvator.model.asset.AssetLabel
import app.norvator.tv.norvator.model.asset.TimeLabel

/**
 * A broadcast of the programme guide. Times are millis; 0 means unknown.
 */
data class ShortEpg(
    override val id: String,
    override val title: String,
    override val label: String?,
    override val description: String?,
    override val images: ArrayList<AssetImage>,
    override val overlays: List<AssetOverlay>,
    override val deals: List<AssetDeal>?,
    override val seriesId: String?,
    override var seriesTitle: String? = null,
    override val seriesSeason: String?,
    override val seriesEpisode: Int?,
    override val startTime: Long,
    override val endTime: Long,
    override val genres: List<AssetInfo>?,
    override val formats: List<AssetInfo>?,
    override val ratingCategories: List<String>?,
    override val credits: List<AssetCredit>?,
    override val qualities: List<String>?,
    override val channelId: String,
    override var channelTitle: String? = null,
    override val age: Int,
    val isRestartAvailable: Boolean,
    val replay: Boolean,
    val npvr: Boolean,
    override val isHighlighted: Boolean,
    override val isLive: Boolean,
    override val downloadAvailable: Boolean,
    override val statsAssetTitle: String?,
    override val assetLabel: AssetLabel? = null,
    override val timeLabel: TimeLabel? = null,
    override val tvGuideAssetLabel: AssetLabel? = null,
) : ShortAsset(
    id, AssetType.EPG, title, label, description, images, overlays, deals, ratingCategories, credits,
    qualities, downloadAvailable, statsAssetTitle
), PastAsset, EpisodeAsset, ShortAssetWithChannel, StaticLabelAsset, LabeledAsset
