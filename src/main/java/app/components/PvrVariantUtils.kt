/*
 * Converts PvrVariant to and from its outside forms: JSON name strings, navigation components and
 * one comma-joined string.
 */
package app.components

import app.norvator.tv.norvator.model.tvapi.components.CollectionComponent
import app.norvator.tv.norvator.model.tvapi.components.NpvrComponent
import app.norvator.tv.norvator.model.tvapi.components.UiNavigation

fun parseVariants(list: List<String?>): List<PvrVariant> {
    // Only the NPVR name maps, and nulls and unknown names are dropped, so ["npvr", null, "x"]
    // gives [NPVR].
    return list.mapNotNull { variant ->
        when (variant) {
            PvrVariant.NPVR.jsonName -> PvrVariant.NPVR
            else -> null
        }
    }
}

/**
 * A CollectionComponent counts as NPVR only when its id is "npvr"; an NpvrComponent always does.
 */
fun UiNavigation.toPvrVariant(): PvrVariant = when {
    this is CollectionComponent -> when {
        this.id == "npvr" -> PvrVariant.NPVR
        else -> PvrVariant.NONE
    }
    this is NpvrComponent -> PvrVariant.NPVR
    else -> PvrVariant.NONE
}

fun List<PvrVariant>.toJsonString(): String =
    joinToString(",") { it.jsonName }
