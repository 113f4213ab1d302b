package app.norvator.tv.norvator.model.extensions

import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned

/** The string, or null when it is null or blank. */
val String?.takeNotBlank: String? get() = this?.takeIf { it.isNotBlank() }

/** Appends the error code in brackets, e.g. "Failed (910)"; without a code the text is kept. */
fun String?.appendToErrorCode(errorCode: String?): String =
    if (errorCode.isNullOrBlank()) orEmpty() else "${orEmpty()} ($errorCode)"

/** Sets [span] on every occurrence of [part] in this text. */
fun CharSequence?.applySpan(part: String?, span: Any): SpannableString {
    val spannable = this as? SpannableString ?: SpannableString(this ?: "")
    if (part.isNullOrEmpty()) return spannable
    var start = spannable.indexOf(part)
    while (start >= 0) {
        spannable.setSpan(span, start, start + part.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        start = spannable.indexOf(part, start + part.length)
    }
    return spannable
}

/** Replaces the "{lang}" placeholder of a URL; null when the URL has none. */
fun String.insertLanguage(langCode: String): String? =
    if (contains("{lang}")) replace("{lang}", langCode) else null

/** Parses a colour such as "#FF0000"; an unparsable value gives transparent. */
fun String?.parseToColorInt(): Int = try {
    Color.parseColor(this)
} catch (e: Exception) {
    Color.TRANSPARENT
}

/** Joins with commas, keeping at most [limit] characters. */
fun List<String>.jonToStringWithComma(limit: Int): String = joinToString(",").take(limit)

/** The last whitespace-separated word. */
val CharSequence.lastWord: String get() = toString().trim().substringAfterLast(' ')
