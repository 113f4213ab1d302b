package app.norvator.tv.norvator.model.tvapi

import android.view.View

/**
 * The image to show: one of the given type (any image when the type is null), in the quality that
 * suits the device.
 */
fun List<AssetImage>?.getImageAndPickQuality(type: AssetImageType? = null): AssetImage? =
    this?.filter { type == null || it.type == type }?.sdkBasedQuality()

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
