package app.norvator.tv.norvator.model.settings

/** A mobile data option; a limit of 0 means no limit. */
data class MobileDataUsageTypes(
    val type: RestrictionType,
    val bandwidthLimitPerSecondInBit: Int
) {
    /** The option's value: its bandwidth limit. */
    val value: Int get() = bandwidthLimitPerSecondInBit
}
