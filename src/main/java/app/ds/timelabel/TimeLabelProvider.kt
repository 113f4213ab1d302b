/*
 * Builds the short start-time text for upcoming programme entries, using the translation service
 * for day names. createTimeLabel sorts a ShortEpg by calendar-day distance from today, then
 * formats it: time only for today, a translated tomorrow prefix plus time, a translated weekday
 * plus time within the week, and weekday, short date and time beyond that. withTimeLabel attaches
 * the result to a copy of an EPG asset. The locale is read from the StateFlow on each call, so a
 * locale change applies to the next label.
 */
package app.ds.timelabel

import app.di3.TranslationService
import app.norvator.tv.norvator.model.asset.TimeLabel
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortEpg
import app.norvator.tv.norvator.model.tvapi.getNow
import app.util2.DateTimeUtils
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.flow.StateFlow
import org.joda.time.Days
import org.joda.time.LocalDate

class TimeLabelProvider(
    private val translator: TranslationService,
    private val preferredLocale: StateFlow<Locale>
) {

    private enum class DayType(private val label: String) {
        YESTERDAY(""),
        TODAY(""),
        TOMORROW("sg.ui.tomorrow"),
        WEEK(""),
        AFTER_THIS_WEEK("");

        fun getLabel(): String {
            return label
        }
    }

    /**
     * Counts whole local calendar days from today to the start date, so a programme at 00:30
     * tomorrow is TOMORROW even if it is under an hour away. A distance of 2 to 6 days is WEEK; 7
     * or more, and anything before yesterday, is AFTER_THIS_WEEK.
     */
    private fun ShortEpg.dayType(): DayType {
        return when (Days.daysBetween(LocalDate.now(), LocalDate(startTime)).days) {
            -1 -> DayType.YESTERDAY
            0 -> DayType.TODAY
            1 -> DayType.TOMORROW
            in 2 until 7 -> DayType.WEEK
            else -> DayType.AFTER_THIS_WEEK
        }
    }

    private fun dayLabel(timestamp: Long, dayType: DayType): String {
        val cal = Calendar.getInstance()
        cal.timeInMillis = timestamp
        // The weekday comes from a Calendar in the default time zone, and its key is translated in
        // the returned string.
        val day = when (cal[Calendar.DAY_OF_WEEK]) {
            Calendar.MONDAY -> "sg.ui.day.monday.short"
            Calendar.TUESDAY -> "sg.ui.day.tuesday.short"
            Calendar.WEDNESDAY -> "sg.ui.day.wednesday.short"
            Calendar.THURSDAY -> "sg.ui.day.thursday.short"
            Calendar.FRIDAY -> "sg.ui.day.friday.short"
            Calendar.SATURDAY -> "sg.ui.day.saturday.short"
            Calendar.SUNDAY -> "sg.ui.day.sunday.short"
            else -> ""
        }
        // Only AFTER_THIS_WEEK gets the locale's short date, with a trailing space that separates
        // it from the time.
        val date = if (dayType == DayType.AFTER_THIS_WEEK) {
            DateTimeUtils.getShortDateFormat(preferredLocale.value).format(timestamp)
                .toString() + " "
        } else {
            ""
        }
        // For a WEEK programme at 20:15 this gives the translated short weekday, a space, then
        // 20:15.
        return "${translator.translate(day)} $date${formatTime(timestamp, preferredLocale.value)}"
    }

    fun createTimeLabel(asset: ShortAsset): TimeLabel? {
        fun ShortEpg.buildTimeLabel(): TimeLabel? {
            val now = getNow()
            val dayType = dayType()
            val locale = preferredLocale.value
            return when {
                // A programme that has ended or already started falls to null, so running and past
                // entries carry no time label.
                endTime >= getNow() -> {
                    when {
                        startTime > now && dayType == DayType.TODAY ->
                            TimeLabel(formatTime(startTime, locale))

                        startTime > now && dayType == DayType.TOMORROW ->
                            TimeLabel("${translator.translate(dayType.getLabel())} ${formatTime(startTime, locale)}")

                        startTime > now && (dayType == DayType.AFTER_THIS_WEEK || dayType == DayType.WEEK) ->
                            TimeLabel(dayLabel(startTime, dayType))

                        else -> null
                    }
                }

                else -> null
            }
        }

        // Assets that are not ShortEpg get null.
        return (asset as? ShortEpg)?.buildTimeLabel()
    }

    /**
     * Non-EPG assets come back unchanged; the unchecked cast holds because copy keeps the ShortEpg
     * type.
     */
    fun <T : ShortAsset> withTimeLabel(asset: T): T {
        var result: ShortAsset = asset
        when (asset) {
            is ShortEpg -> result = asset.copy(timeLabel = createTimeLabel(asset))
        }
        @Suppress("UNCHECKED_CAST")
        return result as T
    }

    companion object {
        /**
         * Gives a two-digit day, the full month name in the given locale and a four-digit year.
         */
        fun formatDate(timestamp: Long, locale: Locale): String {
            val previewDate = Date(timestamp)
            val previewDateFormat = dateFormat(locale)
            return previewDateFormat.format(previewDate)
        }

        /**
         * Always 24-hour HH:mm. A new formatter is built per call, so no SimpleDateFormat instance
         * is shared between calls.
         */
        fun formatTime(timestamp: Long, locale: Locale): String {
            val previewDate = Date(timestamp)
            val previewTimeFormat = timeFormat(locale)
            return previewTimeFormat.format(previewDate)
        }

        private fun dateFormat(locale: Locale) = SimpleDateFormat("dd MMMM yyyy", locale)
        private fun timeFormat(locale: Locale) = SimpleDateFormat("HH:mm", locale)
    }
}
