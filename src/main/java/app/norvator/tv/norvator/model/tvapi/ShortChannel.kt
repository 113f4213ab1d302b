package app.norvator.tv.norvator.model.tvapi

import app.norvator.tv.norvator.model.asset.AssetLabel

/**
 * A channel, with the broadcast on now and the next one. replayDelay and replayExpiry are -1 when
 * the TV API sends none.
 */
data class ShortChannel(
    override val id: String,
    override val title: String,
    override val label: String?,
    override val images: ArrayList<AssetImage>,
    override val deals: List<AssetDeal>?,
    val lcn: Int,
    val replayDelay: Int,
    val replayExpiry: Int,
    val pinProtected: Boolean?,
    val now: ShortAsset?,
    val next: ShortAsset?,
    val npvr: Boolean,
    val isRestartAvailable: Boolean,
    override val statsAssetTitle: String?,
    val assetLabel: AssetLabel? = null,
) : ShortAsset(
    id, AssetType.CHANNEL, title, label, null, images, emptyList(), deals, null, null, null, false, statsAssetTitle
) {
    /** The offer ids of the channel's deals, pick-and-mix offers included. */
    val flattenedDealIds: List<String>
        get() = deals.orEmpty().flatMap { listOfNotNull(it.offer) + it.pickAndMixOffers.orEmpty() }
}
