package app.norvator.tv.norvator.model.tvapi

import java.io.Serializable

/**
 * An image of an asset: its kind, its size and its URL.
 */
data class AssetImage(
    val type: AssetImageType,
    val size: AssetImageSize,
    val url: String,
) : Serializable

enum class AssetImageType {
    LANDSCAPE,
    PORTRAIT,
    CHANNEL_LOGO,
    LIVE_THUMBNAIL,
    LIVE_THUMBNAIL_BOUQUETE,
    BANNER,
    ICON,
    BACKGROUND,
}

enum class AssetImageSize {
    AUTOMATICALLY_RESIZABLE,
}
