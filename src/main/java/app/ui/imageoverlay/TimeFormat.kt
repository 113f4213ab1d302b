/*
 * Formats millisecond values for display, as a player duration and as an hour:minute clock time.
 */
package app.ui.imageoverlay

import android.text.format.DateUtils
import app.util2.DateTimeUtils
import java.util.Calendar
import java.util.concurrent.TimeUnit

fun Long.playerDurationText(): String =
    DateUtils.formatElapsedTime(TimeUnit.MILLISECONDS.toSeconds(this)).let { formatDuration ->
        when {
            // Drops one leading zero from the minutes field: 65000 ms becomes "01:05" and then
            // "1:05", while "00:05" is kept.
            formatDuration.startsWith("0") && formatDuration.startsWith("00").not() -> formatDuration.substring(1)
            else -> formatDuration
        }
    }

fun Long.formatClockTime(): String =
    DateTimeUtils.getCalendar(this).run {
        val hours = this[Calendar.HOUR_OF_DAY]
        val minutes = this[Calendar.MINUTE]

        buildString {
            append(hours)
            append(":")
            // Hours stay unpadded but minutes always get two digits, so 9 h 5 min gives "9:05".
            if (minutes < 10) {
                append("0")
            }
            append(minutes)
        }
    }
