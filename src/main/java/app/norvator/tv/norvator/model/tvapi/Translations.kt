package app.norvator.tv.norvator.model.tvapi

/**
 * The translation of this key, or the key itself when there is none.
 */
fun String.translate(translations: Map<String, String>): String = translations[this] ?: this

/**
 * Fills the placeholders of a translation (%s, %1${'$'}s, ...) with the arguments; the text stays
 * as it is when they do not fit.
 */
fun String.insertArgs(vararg args: Any?): String = try {
    String.format(this, *args)
} catch (e: java.util.IllegalFormatException) {
    this
}
