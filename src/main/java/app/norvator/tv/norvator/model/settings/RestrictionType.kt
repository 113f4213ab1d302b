package app.norvator.tv.norvator.model.settings

/** Mobile data quality options; [value] is the stored option key. */
enum class RestrictionType(val value: String) {
    LOW("low"),
    AVERAGE("average"),
    BETTER("better"),
    BEST("best")
}
