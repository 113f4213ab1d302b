package app.norvator.tv.norvator.model.tvapi

import java.io.Serializable

/**
 * The asset to play, whether it starts by itself, and its playlist. Passed in Intents.
 */
data class CurrentAssetInfo(
    val asset: ShortAsset,
    val autoPlay: Boolean,
    val playlist: String?,
) : Serializable
