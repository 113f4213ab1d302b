package app.norvator.tv.norvator.model.tvapi

import app.norvator.tv.norvator.model.tvapi.mapper.timeInMillis as parseTvApiTime
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

/** The TV API's date format (GMT). */
private const val TV_API_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'"

/** The length of the live TV window, in hours. */
private const val LIVE_TV_WINDOW_HOURS = 6L

private fun tvApiDateFormat() = SimpleDateFormat(TV_API_DATE_FORMAT, Locale.US).apply {
    timeZone = TimeZone.getTimeZone("GMT")
}

/** The current time in millis. */
fun getNow(): Long = System.currentTimeMillis()

/** The current time in millis, as used against TV API times. */
fun getNowInTvApi(): Long = getNow()

/** The current time in the TV API's date format. */
fun getNowInTvApiDateFormat(): String = formatTvApiDate(getNowInTvApi())

/** Formats millis in the TV API's date format. */
fun formatTvApiDate(millis: Long): String = tvApiDateFormat().format(millis)

/**
 * Parses a TV API date, with or without milliseconds; 0 when it does not parse.
 */
fun timeInMillis(date: String): Long = date.parseTvApiTime()

/**
 * The live TV window: from the start of the current hour, [LIVE_TV_WINDOW_HOURS] hours long.
 */
fun getTimeRangeForLiveTvMillis(): LongRange {
    val start = getNowInTvApi().let { it - it % TimeUnit.HOURS.toMillis(1) }
    return start..(start + TimeUnit.HOURS.toMillis(LIVE_TV_WINDOW_HOURS))
}

/** Local midnight of today. */
fun getWholeDay(): Calendar = Calendar.getInstance().apply {
    set(Calendar.HOUR_OF_DAY, 0)
    set(Calendar.MINUTE, 0)
    set(Calendar.SECOND, 0)
    set(Calendar.MILLISECOND, 0)
}

/** True when the broadcast has ended. */
val PastAsset.isPast: Boolean
    get() = endTime < getNowInTvApi()
