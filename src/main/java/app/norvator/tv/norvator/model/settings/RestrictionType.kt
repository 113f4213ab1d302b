package app.norvator.tv.norvator.model.settings

/** Mobile data quality options. */
enum class RestrictionType {
    LOW,
    AVERAGE,
    BETTER,
    BEST
}
