/*
 * Extension helpers for details items. They use the episode when one is present and otherwise the
 * short asset to decide live status and an end time. They also show optional text on a TextView
 * and hide the view when the text is blank.
 */
package app.download

import android.view.View
import android.widget.TextView
import app.prefs2.formatValidity
import app.prefs2.dealEndTime
import app.norvator.tv.norvator.model.entitlements.AssetEntitlement
import app.norvator.tv.norvator.model.extensions.shortenedText
import app.norvator.tv.norvator.model.tvapi.DetailsItem
import app.norvator.tv.norvator.model.tvapi.ShortVod
import app.norvator.tv.norvator.model.tvapi.isLiveStream
import app.norvator.tv.norvator.model.tvapi.timeInMillis
import app.ui.membericon.DateLabelFormatter

internal fun DetailsItem.isLiveStream() =
    (episode ?: shortAsset).isLiveStream()

internal fun TextView.setShortenedText(string: String?) {
    // Null or blank text hides the view with GONE, but text is still assigned, so a null string
    // also clears what was shown before.
    visibility = if (string.isNullOrBlank()) View.GONE else View.VISIBLE
    text =
        string?.shortenedText(with(DateLabelFormatter) { context.isTablet() })
}

private fun AssetEntitlement.getEntitlementEndMillis() = endTime?.timeInMillis()

/**
 * A ShortVod takes its end from the rental entitlement's end time, and any other asset uses its
 * deal end time; null means no end time is known, and getEndTimeText then returns null as well.
 */
fun DetailsItem.getEndTimeMillis(): Long? {
    return when (val asset = episode ?: shortAsset) {
        is ShortVod -> rentModel?.entitlement?.getEntitlementEndMillis()
        else -> asset.dealEndTime
    }
}

fun DetailsItem.getEndTimeText(): String? = getEndTimeMillis()?.formatValidity()
