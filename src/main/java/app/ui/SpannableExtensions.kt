/*
 * Appends text and covers exactly the appended range with one span.
 */
package app.ui

import android.text.SpannableStringBuilder

fun SpannableStringBuilder.appendSpan(text: CharSequence, what: Any, flags: Int): SpannableStringBuilder {
    // Example: on a length-5 builder, appending "abc" sets the span over 5 to 8.
    val start = length
    append(text)
    setSpan(what, start, length, flags)
    return this
}
