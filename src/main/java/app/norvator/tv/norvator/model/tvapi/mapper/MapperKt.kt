/*
 * Parses UTC timestamps of the form yyyy-MM-ddTHH:mm:ssZ, with optional milliseconds, into epoch
 * milliseconds.
 */
@file:JvmName("MapperKt")

package app.norvator.tv.norvator.model.tvapi.mapper

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

fun String.timeInMillis(): Long = try {
    // Any dot switches to the pattern with milliseconds.
    val type = if (this.contains(".")) {
        "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"
    } else {
        "yyyy-MM-dd'T'HH:mm:ss'Z'"
    }
    SimpleDateFormat(type, Locale.getDefault()).apply {
        timeZone = TimeZone.getTimeZone("GMT")
    }.parse(this).time
} catch (e: Exception) {
    // On any parse failure the stack trace is printed and 0L is returned.
    e.printStackTrace()
    0L
}
