package app.norvator.tv.norvator.model.settings

/** When the player shows the parental rating overlay. */
enum class PGRRatingOverlayType {
    DISABLED,
    STARTUP,
    ALWAYS
}
