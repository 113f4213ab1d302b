/*
 * Converts stored language strings into Locale objects and three-letter codes, first mapping
 * alternative three-letter codes through LanguageCodes.
 */
package app.language

import android.content.res.Resources
import androidx.core.os.ConfigurationCompat
import java.util.Locale
import java.util.MissingResourceException

fun String.asLocale(): Locale {
    val parts = split("_")
    // A bare code such as "ger" becomes "deu" and is matched against installed locales by two- or
    // three-letter language; "de_AT" splits straight into language and country.
    return if (parts.size == 1) {
        val code = LanguageCodes.getLanguageCodesMap()[this] ?: this
        Locale.getAvailableLocales().find {
            it.language == code || it.iso3LanguageOrNull() == code
        } ?: Locale.forLanguageTag(parts[0])
    } else {
        Locale(parts[0], parts[1])
    }
}

fun String.ISO3LanguageOrNull(): String? = this.asLocale().iso3LanguageOrNull()

fun Locale.iso3LanguageOrNull(): String? {
    return try {
        isO3Language
    } catch (e: MissingResourceException) {
        e.printStackTrace()
        return null
    }
}

fun getDeviceLocale(): Locale {
    return ConfigurationCompat.getLocales(Resources.getSystem().configuration).let {
        if (it.size() < 1) null else it[0]
    } ?: Locale.getDefault()
}

fun String.unifyLanguageISO3(): String {
    return LanguageCodes.getLanguageCodesMap()[this] ?: this
}
