package app.norvator.tv.norvator.model.entitlements

import app.norvator.tv.norvator.model.tvapi.AssetDeal
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.getNow
import app.norvator.tv.norvator.model.tvapi.mapper.timeInMillis

/** A product, offer or rented asset the user holds; times are ISO strings. */
data class AssetEntitlement(
    val id: String,
    val startTime: String? = null,
    val endTime: String? = null
)

/** What the user is entitled to: products, offers and rented assets. */
data class UserEntitlements(
    val accountType: String? = null,
    val products: List<AssetEntitlement>? = null,
    val offers: List<AssetEntitlement>? = null,
    val assets: List<AssetEntitlement>? = null
) {
    @get:JvmName("getIsDemo")
    val isDemo: Boolean get() = accountType == "demo"

    fun isDemo(): Boolean = isDemo

    fun isPaying(): Boolean = accountType == "paying"

    /** The rental of this asset, null when the user has none. */
    fun getAssetAvailability(assetId: String): AssetEntitlement? = assets?.firstOrNull { it.id == assetId }

    /** Entitled when the asset is rented or one of its deals is in the user's offers. */
    fun isEntitledToPlay(asset: ShortAsset): Boolean {
        if (getAssetAvailability(asset.id) != null) return true
        val offerIds = offers.orEmpty().map { it.id }
        return getOfferIds(asset.deals).any { it in offerIds }
    }

    fun isVoucher(): Boolean = accountType == "voucher"
}

/** The offer ids of the deals. */
fun getOfferIds(deals: List<AssetDeal>?): List<String> = deals.orEmpty().mapNotNull { it.offer }

/** True when a deal has a price, i.e. the asset can be rented. */
fun List<AssetDeal>?.isRentable(): Boolean = orEmpty().any { it.price != null }

/** The deal that ends soonest among those not yet ended. */
fun List<AssetDeal>.getClosestValidDeal(): AssetDeal? =
    filter { (it.endTime?.timeInMillis() ?: Long.MAX_VALUE) > getNow() }
        .minByOrNull { it.startTime?.timeInMillis() ?: 0L }

/** True when the VOD's closest valid deal starts later. */
val app.norvator.tv.norvator.model.tvapi.ShortVod.isValidInTheFuture: Boolean
    get() = deals?.getClosestValidDeal()?.startTime?.timeInMillis()?.let { it > getNow() } == true
