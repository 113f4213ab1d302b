package app.norvator.tv.norvator.model.tvapi

import java.io.Serializable

/**
 * An asset as the TV API lists it. The subclass follows from [type]. Screens pass assets in
 * Intents and Bundles, so an asset is Serializable.
 */
abstract class ShortAsset(
    open val id: String,
    open val type: AssetType,
    open val title: String,
    open val label: String?,
    open val description: String?,
    open val images: ArrayList<AssetImage>,
    open val overlays: List<AssetOverlay>,
    open val deals: List<AssetDeal>?,
    open val ratingCategories: List<String>?,
    open val credits: List<AssetCredit>?,
    open val qualities: List<String>?,
    open val downloadAvailable: Boolean,
    open val statsAssetTitle: String?,
    open val sportEvent: Boolean = false,
) : Serializable {
    /** Copied from the asset list: show the progress of a live asset. */
    var showProgressLive: Boolean? = null

    /** Copied from the asset list: show the next broadcast. */
    var showNextBroadcast: Boolean? = null
}

/**
 * Stands for an asset that could not be mapped; lists drop it.
 */
class InvalidAsset : ShortAsset(
    "", AssetType.UNKNOWN, "", null, null, arrayListOf(), emptyList(), null, null, null, null, false, null
)

/**
 * Fills a row while its assets load.
 */
class PlaceholderAsset : ShortAsset(
    "", AssetType.UNKNOWN, "", null, null, arrayListOf(), emptyList(), null, null, null, null, false, null
)
