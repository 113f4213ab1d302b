/*
 * Prepares a ShortAsset for display by picking its label from AssetLabelsRules. For programmes and
 * channels it also pulls live thumbnail images and extra deals from the matching bouquet channel.
 * mapAsset passes the asset to applyLabel, which switches on the concrete type. EPG entries get
 * merged deals, two labels, prepended live thumbnails and a time label from TimeLabelProvider;
 * series EPG entries get merged deals and a label; channels get a label and appended thumbnails;
 * VOD and series VOD get only a label. A bouquet channel matches when its channelAsset id equals
 * the asset's channel id, and the first match is used.
 */
package app.ds.timelabel

import app.norvator.tv.norvator.model.asset.AssetLabelsRules
import app.norvator.tv.norvator.model.channel.BouquetChannelModel
import app.norvator.tv.norvator.model.tvapi.AssetImage
import app.norvator.tv.norvator.model.tvapi.AssetImageType
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortAssetWithChannel
import app.norvator.tv.norvator.model.tvapi.ShortChannel
import app.norvator.tv.norvator.model.tvapi.ShortEpg
import app.norvator.tv.norvator.model.tvapi.isCurrentlyPlaying
import app.norvator.tv.norvator.model.tvapi.ShortSeriesEpg
import app.norvator.tv.norvator.model.tvapi.ShortSeriesVod
import app.norvator.tv.norvator.model.tvapi.ShortVod
import app.norvator.tv.norvator.model.tvapi.isPast

object LiveThumbnailAssetMapper {
    /**
     * JvmStatic lets Java callers write LiveThumbnailAssetMapper.mapAsset(...) without going
     * through INSTANCE.
     */
    @JvmStatic
    fun mapAsset(
        asset: ShortAsset,
        boqChannels: List<BouquetChannelModel>,
        assetLabelRules: AssetLabelsRules,
        showLiveThumbnail: Boolean,
        timeLabelProvider: TimeLabelProvider
    ): ShortAsset {
        return asset.applyLabel(boqChannels, assetLabelRules, showLiveThumbnail, timeLabelProvider)
    }

    /**
     * Returns the same static type it was given. Asset types outside the five branches fall
     * through and come back unchanged. The unchecked cast at the end relies on each branch
     * returning a copy of the receiver's own type.
     */
    private fun <T : ShortAsset> T.applyLabel(
        boqChannels: List<BouquetChannelModel>,
        assetLabelRules: AssetLabelsRules,
        showLiveThumbnail: Boolean,
        timeLabelProvider: TimeLabelProvider
    ): T {
        var result: ShortAsset = this
        when (this) {
            is ShortEpg -> result = applyEpgLabel(
                boqChannels,
                assetLabelRules,
                showLiveThumbnail,
                timeLabelProvider
            )

            is ShortSeriesEpg -> result = applySeriesEpgDeals(boqChannels, assetLabelRules)

            is ShortChannel -> result = applyChannelLabel(boqChannels, assetLabelRules, showLiveThumbnail)

            is ShortVod -> {
                // For VOD only the label changes; deals, images and the time label are left as
                // they are.
                val label = assetLabelRules.getMatchingLabel(this)
                result = when (val asset: ShortAsset = this) {
                    is ShortChannel -> asset.copy(assetLabel = label)
                    is ShortEpg -> asset.copy(assetLabel = label)
                    is ShortVod -> asset.copy(assetLabel = label)
                    is ShortSeriesVod -> asset.copy(assetLabel = label)
                    else -> this
                }
            }

            is ShortSeriesVod -> {
                val label = assetLabelRules.getMatchingLabel(this)
                result = when (val asset: ShortAsset = this) {
                    is ShortChannel -> asset.copy(assetLabel = label)
                    is ShortEpg -> asset.copy(assetLabel = label)
                    is ShortVod -> asset.copy(assetLabel = label)
                    is ShortSeriesVod -> asset.copy(assetLabel = label)
                    else -> this
                }
            }
        }
        @Suppress("UNCHECKED_CAST")
        return result as T
    }

    /**
     * Apply label to ShortChannel
     * live thumbnails are added when showLiveThumbnail is set
     */
    private fun ShortChannel.applyChannelLabel(
        boqChannels: List<BouquetChannelModel>,
        assetLabelRules: AssetLabelsRules,
        showLiveThumbnail: Boolean
    ): ShortChannel {
        var result: ShortChannel = this

        // Thumbnails go into a new images list, so the input asset keeps its own.
        val images = ArrayList(images)
        if (showLiveThumbnail) {
            // The channel's own id finds its bouquet entry, and with no match nothing is added.
            // Thumbnails go after the existing images here, while applyEpgLabel puts them first.
            images.addAll(liveThumbnailsForAsset(boqChannels, id))
        }
        val label = assetLabelRules.getMatchingLabel(this)
        when (val asset: ShortAsset = this) {
            is ShortChannel -> result = asset.copy(assetLabel = label, images = images)
            is ShortEpg -> result = asset.copy(assetLabel = label) as ShortChannel
            is ShortVod -> result = asset.copy(assetLabel = label) as ShortChannel
            is ShortSeriesVod -> result = asset.copy(assetLabel = label) as ShortChannel
        }

        return result
    }

    /**
     * Apply labels and time label to ShortEpg
     * Live thumbnails are only added for currently playing epg
     * and only when showLiveThumbnail is set
     */
    private fun ShortEpg.applyEpgLabel(
        boqChannels: List<BouquetChannelModel>,
        assetLabelRules: AssetLabelsRules,
        showLiveThumbnail: Boolean,
        timeLabelProvider: TimeLabelProvider
    ): ShortEpg {
        // Null when the programme has no channel id or its channel is not in the bouquet; then
        // thumbnails are skipped and only the programme's own deals are used.
        val channelAsset = findBouquetChannel(boqChannels)
        // Needs all three: the programme is on now, the flag is set, and its channel is in the
        // bouquet. Index 0 puts the live thumbnails ahead of the existing images, in a new list.
        val images = ArrayList(images)
        if (isCurrentlyPlaying() && showLiveThumbnail && channelAsset != null) {
            images.addAll(0, liveThumbnailImages(channelAsset))
        }

        // Programme deals come first, then the channel's; a null list on either side counts as
        // empty and duplicates are kept. For example, 2 programme deals and 1 channel deal give a
        // merged list of 3.
        val allDeals = (deals ?: emptyList()) + (channelAsset?.channelAsset?.deals ?: emptyList())
        val hdLabel = assetLabelRules.getMatchingLabel(id, type, allDeals, isLive, isPast, isHighlighted)
        // Uses the same merged deals as the first label and differs only by the extra list of
        // strings; the result goes into tvGuideAssetLabel rather than assetLabel.
        val delay = assetLabelRules.getMatchingLabel(
            id,
            type,
            allDeals,
            isLive,
            isPast,
            isHighlighted,
            listOf("getnow", "free")
        )
        // Null unless the programme starts in the future, as decided in
        // TimeLabelProvider.createTimeLabel.
        val timeLabel = timeLabelProvider.createTimeLabel(this)

        return copy(
            deals = allDeals,
            images = images,
            assetLabel = hdLabel,
            tvGuideAssetLabel = delay,
            timeLabel = timeLabel
        )
    }

    /**
     * Add deals from bouquetChannels to ShortSeriesEpg
     */
    private fun ShortSeriesEpg.applySeriesEpgDeals(
        boqChannels: List<BouquetChannelModel>,
        assetLabelRules: AssetLabelsRules
    ): ShortSeriesEpg {
        // Without a bouquet channel the series EPG is returned as is and keeps its existing label,
        // rather than being relabelled with its own deals.
        val channelAsset = findBouquetChannel(boqChannels) ?: return this
        val allDeals = (deals ?: emptyList()) + (channelAsset.channelAsset.deals ?: emptyList())
        // Unlike applyEpgLabel, the past flag is passed as false, and no images or time label are
        // added.
        return copy(
            deals = allDeals,
            assetLabel = assetLabelRules.getMatchingLabel(id, type, allDeals, isLive, false, isHighlighted)
        )
    }

    /**
     * Find the bouquet channel of this asset's channel, null when the asset has no channel id
     */
    private fun ShortAssetWithChannel.findBouquetChannel(
        bouquetChannels: List<BouquetChannelModel>
    ): BouquetChannelModel? {
        val cid = channelId ?: return null
        // If the list holds the same channel id twice, the first entry wins.
        return bouquetChannels.firstOrNull { it.channelAsset.id == cid }
    }

    /**
     * Keeps only the channel's LIVE_THUMBNAIL images and re-types them as LIVE_THUMBNAIL_BOUQUETE,
     * with the same size and url, so their type differs from the asset's own thumbnails.
     */
    private fun liveThumbnailImages(bouquetChannel: BouquetChannelModel): List<AssetImage> {
        return bouquetChannel.channelAsset.images
            .filter { it.type == AssetImageType.LIVE_THUMBNAIL }
            .map { AssetImage(AssetImageType.LIVE_THUMBNAIL_BOUQUETE, it.size, it.url) }
    }

    /**
     * Get live thumbnail images for given channelId
     */
    private fun liveThumbnailsForAsset(bouquetChannels: List<BouquetChannelModel>, channelId: String): List<AssetImage> {
        // Same first-match lookup as findBouquetChannel but by an explicit id; when no bouquet
        // entry matches, the result is an empty list.
        val bouquetChannel: BouquetChannelModel =
            bouquetChannels.firstOrNull { it.channelAsset.id == channelId } ?: return emptyList()

        return liveThumbnailImages(bouquetChannel)
    }

}
