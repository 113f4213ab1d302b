package app.norvator.tv.norvator.model

import app.norvator.tv.norvator.model.entitlements.AssetEntitlement

/** The user's products and offers, reported to analytics. */
data class UserInfoModel(
    val products: List<AssetEntitlement>?,
    val offers: List<AssetEntitlement>?,
    val userId: String?,
    val communityName: String? = null
)
