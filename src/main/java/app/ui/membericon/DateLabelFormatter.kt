/*
 * Turns a LocalDate into a display label. Dates one day before, on or after today become
 * translated yesterday, today or tomorrow strings; any other date is formatted with the given
 * pattern in the preferred UI locale. Also exposes a tablet check read from a boolean resource.
 */
package app.ui.membericon

import android.content.Context
import app.norvator.tv.norvator.ExApplication
import app.language.asLocale
import app.language.getDeviceLocale
import app.di3.TranslationService
import app.util2.DateTimeUtils
import nl.wellaria.vlaanderen.R
import org.joda.time.Days
import org.joda.time.LocalDate
import java.text.SimpleDateFormat
import java.util.Locale

object DateLabelFormatter {

    /**
     * Resolved from the application component on every access, not cached.
     */
    private val translator: TranslationService get() = ExApplication.appComponent().getTranslator()

    // UI language from the preferences, falling back to the device locale when unset or blank.
    private val locale: Locale get() = ExApplication.appComponent().sharedPrefs.getLanguageCode()
        ?.takeIf { it.isNotBlank() }
        ?.asLocale()
        ?: getDeviceLocale()

    fun LocalDate.formatDate(format: SimpleDateFormat): String = formatRelativeDate(format, false)

    /**
     * Example: a date two days ahead gives 2 and takes the pattern branch. withDot appends a
     * period, and the replace then collapses any doubled period.
     */
    fun LocalDate.formatRelativeDate(format: SimpleDateFormat, withDot: Boolean): String =
            when (Days.daysBetween(LocalDate.now(), this).days) {
                -1 -> translator.translateFormatted("sg.ui.yesterday")
                0 -> translator.translateFormatted("sg.ui.today")
                1 -> translator.translateFormatted("sg.ui.tomorrow")
                else     -> DateTimeUtils.formatWithLocale(toDate(), locale, format)
                        .let { if (withDot) "$it." else it }
                        .replace("..", ".")
            }

    fun Context.isTablet(): Boolean {
        return resources.getBoolean(R.bool.is_tablet)
    }
}
