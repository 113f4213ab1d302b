package app.cast.ui2

import app.di3.TranslationService
import app.norvator.tv.norvator.model.extensions.shortenedText
import app.norvator.tv.norvator.model.tvapi.CreditData

/**
 * postFix becomes part of the format pattern, e.g. "Cast" with ": " gives "Cast: ".
 */
private fun String.appendSuffix(postFix: String) = String.format("%s$postFix", this)

/**
 * Formats a [CreditData] line to be displayed like: "Label: item1, item2, item3..." handling translation of the label
 * and the items.
 *
 * @param translator The translator used for the label and the items.
 * @param roleData The credit data for a role.
 * @param maxItems The maximum amount of items to format and display.
 * @param isTablet Indicator used for shortening text correctly.
 *
 * @return A formatted String.
 */
fun formatCreditLine(translator: TranslationService, roleData: CreditData, maxItems: Int = Int.MAX_VALUE, isTablet: Boolean = false): String {
    val text = translator.translate(roleData.label).orEmpty().appendSuffix(": ")

    // Items are capped before translation; a negative maxItems makes take throw
    // IllegalArgumentException.
    val items = roleData.items.take(maxItems)
    val translatedItems = items.map { translator.translate(it) }.joinToString()
    // Only the joined items go through shortenedText; the label always appears in full.
    return "$text${translatedItems.shortenedText(isTablet)}"
}
