package app.norvator.tv.norvator.model.tvapi

import app.norvator.tv.norvator.model.tvapi.response.DiscoveryRowMore

/**
 * A row of a discovery (home) page. refresh is in seconds, -1 or 0 when the row never refreshes;
 * lastRefreshTimestamp is set by the screen.
 */
data class DiscoveryRow(
    val title: String?,
    val type: DiscoveryRowType,
    val imageType: AdapterImageType,
    val query: String?,
    val clickAction: ClickAction,
    val showTitle: Boolean,
    val style: Style,
    val refresh: Int,
    val hideAssetTitle: Boolean,
    val hideAssetSubtitle: Boolean,
    val renderType: RenderType,
    val discoveryRowMore: DiscoveryRowMore?,
    val label: String?,
    val labelParams: List<String>?,
) {
    var lastRefreshTimestamp: Long = 0L
}

enum class DiscoveryRowType(val jsonName: String) {
    MIXED("mixed"),
    NAV("nav");

    companion object {
        /** Matches the TV API's row type, ignoring case; null when none matches. */
        fun fromString(value: String): DiscoveryRowType? =
            values().firstOrNull { it.jsonName.equals(value, ignoreCase = true) }
    }
}

/**
 * What a tap on an asset of a row does.
 */
enum class ClickAction(val jsonName: String) {
    DETAILS("details"),
    PLAY("play");

    companion object {
        /** Matches the TV API's click action, ignoring case; anything else is DETAILS. */
        fun parse(value: String?): ClickAction =
            values().firstOrNull { it.jsonName.equals(value, ignoreCase = true) } ?: DETAILS
    }
}

/** True when a tap plays the asset. */
fun ClickAction?.isAutoPlay(): Boolean = this == ClickAction.PLAY
