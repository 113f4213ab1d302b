/*
 * Maps a discovery row's render type and style string to a layout style, which carries a view type
 * number and the adapter layout that shows it.
 */
package app.norvator.tv.norvator.model.tvapi

import app.norvator.tv.norvator.model.tvapi.response.DiscoveryRowResponse

enum class Style(val jsonName: String, val viewType: Int) {
    VERTICAL("vertical", 1),
    HORIZONTAL("horizontal", 0),
    NAV_VERTICAL("vertical", 2); // shares its JSON name with VERTICAL, only picked for NAV rows



    fun getAdapterType(): AdapterType {
        return when (this) {
            NAV_VERTICAL, VERTICAL -> AdapterType.GRID
            HORIZONTAL -> AdapterType.LINEAR
        }
    }

    companion object {
        /**
         * Reverses viewType and throws for numbers no constant has, such as 3.
         */
        fun fromInt(int: Int): Style =
            values().firstOrNull { it.viewType == int } ?: throw IllegalArgumentException("Tried to create Style from unknown int $int")

        /**
         * Checks run in order: a Text render type wins over any style, a missing style gives
         * HORIZONTAL, and an unknown style string also falls back to HORIZONTAL.
         */
        fun parse(discoveryRowResponse: DiscoveryRowResponse, rowType: DiscoveryRowType?): Style =
            when {
                discoveryRowResponse.renderType == "Text" -> VERTICAL
                discoveryRowResponse.style == null -> HORIZONTAL
                // Without this check a NAV row would still get VERTICAL, because firstOrNull meets
                // VERTICAL first for the shared name.
                discoveryRowResponse.style == NAV_VERTICAL.jsonName && rowType == DiscoveryRowType.NAV -> NAV_VERTICAL
                else -> values().firstOrNull { it.jsonName == discoveryRowResponse.style } ?: HORIZONTAL
            }
    }
}
