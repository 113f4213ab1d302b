package app.norvator.tv.norvator.model.vod

import app.norvator.tv.norvator.model.entitlements.AssetEntitlement
import app.norvator.tv.norvator.model.tvapi.AssetDeal
import app.norvator.tv.norvator.model.tvapi.AssetOwner

/** Single rental or a rental of a whole series. */
enum class RentType {
    SINGLE,
    SERIES
}

/**
 * What the rent dialog shows for one asset. [assetAvailability] is the user's current rental
 * of it, null when there is none.
 */
data class RentModel(
    val assetId: String,
    val assetTitle: String,
    val assetOwner: AssetOwner?,
    val episode: Boolean,
    val mode: RentType,
    val assetIsEntitledToPlay: Boolean,
    val assetAvailability: AssetEntitlement?,
    val deals: List<AssetDeal>?,
    val showRentingForm: Boolean,
    val activationDays: Long,
    val ruleHours: Long
) {
    val entitlement: AssetEntitlement? get() = assetAvailability

    val activationPeriodInDays: Long get() = activationDays

    val rentalPeriodInHours: Long get() = ruleHours

    fun updateEntitlement(availability: AssetEntitlement?): RentModel = copy(assetAvailability = availability)
}
