package app.norvator.tv.norvator.model.tvapi

import java.io.Serializable

/**
 * The provider (owner) of on-demand assets.
 */
data class AssetOwner(
    val id: String,
    val title: String?,
    val images: List<AssetImage>,
) : Serializable
