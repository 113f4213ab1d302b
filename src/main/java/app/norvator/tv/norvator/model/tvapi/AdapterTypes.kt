package app.norvator.tv.norvator.model.tvapi

/**
 * The image shape of the assets in a row.
 */
enum class AdapterImageType(val jsonName: String) {
    LANDSCAPE("landscape"),
    PORTRAIT("portrait"),
    CIRCLE("circle"),
    UNDEFINED("undefined");

    companion object {
        /** Matches the TV API's name, ignoring case; null when none matches. */
        fun fromString(value: String): AdapterImageType? =
            values().firstOrNull { it.jsonName.equals(value, ignoreCase = true) }
    }
}

/**
 * How the items of a list are laid out.
 */
enum class AdapterType {
    GRID,
    LINEAR,
    HORIZONTAL,
    LINEAR_PLAYER,
}
