/*
 * Helpers that normalize analytics strings and forward filter events to the app tracker.
 */
package analytics

import app.norvator.tv.norvator.ExApplication

/**
 * Null or "null" yields null; "42" becomes "A42".
 */
fun formatErrorCode(errorCodeWithPrefix: String?) = errorCodeWithPrefix?.prefixErrorCode()

/**
 * Single pass: "a___b" becomes "a__b".
 */
fun String.adjustEventName() = replace("__", "_")

// A literal "null" string counts as a missing error code
private fun String?.prefixErrorCode() = takeIf { it != "null" }?.let { "A$it" }

fun String.trimToEventMax() = take(100)

fun trackPageFilter(filterPageName: String, pageId: String?, filter: String?) {
    ExApplication.appComponent().analyticsTracker.trackFilterApplied(filterPageName, pageId, filter)
}
