package app.norvator.tv.norvator.model.extensions

private const val PHONE_MAX_LENGTH = 150
private const val TABLET_MAX_LENGTH = 300

/** Cuts the text to 150 characters on phones, 300 on tablets, ending with "…". */
fun String.shortenedText(isTablet: Boolean): String = shortenedText(if (isTablet) TABLET_MAX_LENGTH else PHONE_MAX_LENGTH)

/** Cuts the text to [maxLength] characters, ending with "…". */
fun CharSequence.shortenedText(maxLength: Int): CharSequence =
    if (length <= maxLength) this else subSequence(0, maxLength - 1).toString() + "…"

private fun String.shortenedText(maxLength: Int): String =
    if (length <= maxLength) this else substring(0, maxLength - 1) + "…"
