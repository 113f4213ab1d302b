package app.norvator.tv.norvator.model.tvapi

import android.view.View

/**
 * The image to show: the first of the given types that the list holds (any image when no type
 * is given), in the quality that suits the device.
 */
fun List<AssetImage>?.getImageAndPickQuality(vararg types: AssetImageType): AssetImage? {
    if (this == null) return null
    val candidates = if (types.isEmpty()) this else types.asSequence()
        .map { type -> filter { it.type == type } }
        .firstOrNull { it.isNotEmpty() }
        .orEmpty()
    return candidates.sdkBasedQuality()
}

/** The same as [getImageAndPickQuality] for a list of types, in order of preference. */
fun List<AssetImage>?.getImageAndPickQuality(types: List<AssetImageType>): AssetImage? =
    getImageAndPickQuality(*types.toTypedArray())

/** The ICON image of the given size, or any ICON image. */
fun List<AssetImage>?.getIconAndPickQuality(size: AssetImageSize): AssetImage? {
    val icons = this?.filter { it.type == AssetImageType.ICON }.orEmpty()
    return icons.firstOrNull { it.size == size } ?: icons.sdkBasedQuality()
}

/**
 * Picks one image of the list for this device: an automatically resizable one if there is one,
 * otherwise the first.
 */
fun List<AssetImage>.sdkBasedQuality(): AssetImage? =
    firstOrNull { it.size == AssetImageSize.AUTOMATICALLY_RESIZABLE } ?: firstOrNull()

/** The image's URL, null for no image. The view is the one the image is loaded into. */
fun AssetImage?.urlForViewOrNull(view: View? = null): String? = this?.url

/** The owner's image to show. */
fun AssetOwner.pickImageUrl(): AssetImage? = images.getImageAndPickQuality()
