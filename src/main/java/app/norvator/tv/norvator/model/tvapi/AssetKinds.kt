package app.norvator.tv.norvator.model.tvapi

import app.norvator.tv.norvator.model.asset.AssetLabel
import app.norvator.tv.norvator.model.asset.TimeLabel

/**
 * An asset that can be an episode of a series.
 */
interface EpisodeAsset {
    val seriesId: String?
    var seriesTitle: String?
    val seriesSeason: String?
    val seriesEpisode: Int?
}

/**
 * An on-demand asset, which belongs to an owner (content provider).
 */
interface VodAsset {
    val owner: String?
    var assetOwner: AssetOwner?
}

/**
 * An asset that carries the labels computed for it.
 */
interface LabeledAsset {
    val assetLabel: AssetLabel?
    val timeLabel: TimeLabel?
    val tvGuideAssetLabel: AssetLabel?
}

/**
 * The label flags that the TV API sends for on-demand assets.
 */
interface VODLabelAsset {
    val isPromo: Boolean
    val isNewlyAdded: Boolean
    val isNewEpisodes: Boolean
    val isLastChance: Boolean
    val isAvailableSoon: Boolean
}

/**
 * The label flags that the TV API sends for broadcasts.
 */
interface StaticLabelAsset {
    val isHighlighted: Boolean
    val isLive: Boolean
}

/**
 * An asset that belongs to a channel.
 */
interface ShortAssetWithChannel {
    val channelId: String?
    val channelTitle: String?

    val hasChannelId: Boolean
        get() = !channelId.isNullOrEmpty()
}

/**
 * A broadcast with a start and an end (millis).
 */
interface PastAsset {
    val startTime: Long
    val endTime: Long
    val genres: List<AssetInfo>?
    val formats: List<AssetInfo>?
    val age: Int
}
