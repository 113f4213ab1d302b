package app.norvator.tv.norvator.model.asset

import app.norvator.tv.norvator.model.entitlements.UserEntitlements
import app.norvator.tv.norvator.model.entitlements.getOfferIds
import app.norvator.tv.norvator.model.tvapi.AssetDeal
import app.norvator.tv.norvator.model.tvapi.AssetType
import app.norvator.tv.norvator.model.tvapi.ShortAsset

/**
 * The translated labels the backend defines, with the user's entitlements to decide which one
 * an asset gets. A label applies by its id: "live", "replay" (past programmes), "highlight",
 * "free" (a deal without a price) and "getnow" (deals the user is not entitled to). The first
 * applicable label in the backend's order wins.
 */
data class AssetLabelsRules(
    val labels: List<AssetLabel> = emptyList(),
    val entitlements: UserEntitlements? = null
) {
    fun getSpecificLabel(id: String): AssetLabel? = labels.firstOrNull { it.id == id }

    fun getMatchingLabel(asset: ShortAsset): AssetLabel? =
        getMatchingLabel(asset.id, asset.type, asset.deals, isLive = false, isPast = false, isHighlighted = false)

    /** [labelIds] limits the candidates to these label ids. */
    fun getMatchingLabel(
        id: String,
        type: AssetType,
        deals: List<AssetDeal>?,
        isLive: Boolean,
        isPast: Boolean,
        isHighlighted: Boolean,
        labelIds: List<String>? = null
    ): AssetLabel? {
        val offerIds = entitlements?.offers.orEmpty().map { it.id }
        val entitled = entitlements?.getAssetAvailability(id) != null ||
            getOfferIds(deals).any { it in offerIds }
        return labels
            .filter { labelIds == null || it.id in labelIds }
            .firstOrNull { label ->
                when (label.id) {
                    "live" -> isLive
                    "replay" -> isPast
                    "highlight" -> isHighlighted
                    "free" -> deals.orEmpty().any { it.price == null || it.price == 0 }
                    "getnow" -> !entitled && !deals.isNullOrEmpty()
                    else -> false
                }
            }
    }
}

/** True when the labels include the "free" label. */
fun List<AssetLabel>?.isFree(): Boolean = orEmpty().any { it.id == "free" }
