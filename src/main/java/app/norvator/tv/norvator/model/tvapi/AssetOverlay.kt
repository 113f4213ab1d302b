package app.norvator.tv.norvator.model.tvapi

import java.io.Serializable

/**
 * An image laid over an asset's image at the given position.
 */
data class AssetOverlay(
    val horizontalPosition: AssetOverlayHorizontalPosition,
    val verticalPosition: AssetOverlayVerticalPosition,
    val url: String,
) : Serializable

enum class AssetOverlayHorizontalPosition(val jsonName: String) {
    LEFT("left"),
    MIDDLE("middle"),
    RIGHT("right"),
    HIDDEN("hidden");

    companion object {
        /** Matches the TV API's x value, ignoring case; anything else is HIDDEN. */
        fun fromString(value: String?): AssetOverlayHorizontalPosition =
            values().firstOrNull { it.jsonName.equals(value, ignoreCase = true) } ?: HIDDEN
    }
}

enum class AssetOverlayVerticalPosition(val jsonName: String) {
    TOP("top"),
    MIDDLE("middle"),
    BOTTOM("bottom"),
    HIDDEN("hidden");

    companion object {
        /** Matches the TV API's y value, ignoring case; anything else is HIDDEN. */
        fun fromString(value: String?): AssetOverlayVerticalPosition =
            values().firstOrNull { it.jsonName.equals(value, ignoreCase = true) } ?: HIDDEN
    }
}
