/*
 * Converts between dp and px, builds Calendar values for timestamps, the current hour and
 * midnight, formats dates, and shows or hides the soft keyboard. The formatter getters each return
 * a new SimpleDateFormat, so no formatter instance is shared between callers. formatDate falls
 * back to a year-aware relative format when it gets no formatter. All calendars use the default
 * time zone and locale.
 */
package app.util2

import android.content.Context
import android.content.res.Resources
import android.text.Html
import android.text.Spanned
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

@Suppress("unused")
object DateTimeUtils {
  private var mIsDipCalc = false

  @JvmStatic
  fun dpToPx(dp: Float, ctx: Context): Int {
    val metrics = ctx.resources.displayMetrics
    return Math.round(dp * (metrics.density))
  }

  @JvmStatic
  fun dpToPxInt(dp: Int, ctx: Context): Int {
    return dpToPx(dp.toFloat(), ctx)
  }

  @JvmStatic
  @Suppress("DEPRECATION")
  fun fromHtml2(html: String): Spanned {
    // The pre-flag overload is used only if the flagged call yields null.
    return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY) ?: Html.fromHtml(html)
  }

  @JvmStatic
  fun getCalendar(dateTimestamp: Long): Calendar {
    val calendar = Calendar.getInstance()
    calendar.time = Date(dateTimestamp)
    return calendar
  }

  @JvmStatic
  fun getMidnightCalendar(): Calendar {
    val calendar = getCurrentHourCalendar()
    calendar[Calendar.HOUR_OF_DAY] = 0
    return calendar
  }

  @JvmStatic
  fun formatDate(date: Date, locale: Locale, format: SimpleDateFormat?): String {
    // A null format selects the relative format, e.g. "05 Mar" this year, "05 Mar 2019" otherwise.
    return format?.format(date) ?: formatRelativeDate(date, locale, false)

  }

  @JvmStatic
  private fun formatRelativeDate(date: Date, locale: Locale, forceFull: Boolean): String {
    val calendar = Calendar.getInstance()
    // The current year is read before the calendar is moved to the date, so the comparison is
    // against today.
    val currentYear = calendar[Calendar.YEAR]
    calendar.time = date

    return if (forceFull || calendar[Calendar.YEAR] != currentYear) {
      getFullDateFormat(locale).format(date)
    } else {
      getShortDateFormat(locale).format(date)
    }

  }

  @JvmStatic
  fun withHour(dateTimestamp: Long, hour: Int): Long {
    val calendar = Calendar.getInstance()
    calendar.time = Date(dateTimestamp)
    calendar[Calendar.HOUR_OF_DAY] = hour
    return calendar.timeInMillis
  }

  @JvmStatic
  fun interpolateTime(startTime: Long, endTime: Long, ratio: Float): Long {
    // Counts whole seconds between the two times, truncating any remainder.
    var minutes = (endTime - startTime) / SECOND_IN_MILLIS
    // Scales the count and truncates again, e.g. 0 to 90,000 ms at ratio 0.5 gives 90, then 45,
    // returning 45,000 ms.
    minutes = (ratio * minutes.toInt()).toLong()

    return startTime + TimeUnit.SECONDS.toMillis(minutes)
  }

  @JvmStatic
  fun getCurrentHourCalendar(): Calendar {
    val calendar = Calendar.getInstance()
    calendar[Calendar.MINUTE] = 0
    calendar[Calendar.SECOND] = 0
    calendar[Calendar.MILLISECOND] = 0
    return calendar
  }

  @JvmStatic
  fun hideKeyboard(editText: EditText) {
    // TODO delete if uneeded
    try {
      val imm = editText.context.getSystemService(
        Context.INPUT_METHOD_SERVICE
      ) as InputMethodManager
      imm.hideSoftInputFromWindow(editText.windowToken, 0)
    } catch (e: NullPointerException) {
      e.fillInStackTrace()

    }

  }


  @JvmStatic
  @Deprecated("if Kotlin use isEmpty", ReplaceWith("Kotlin isEmpty"))
  fun isEmptyText(str: CharSequence?): Boolean {
    return str == null || str.isEmpty()
  }



  @JvmStatic
  fun <T> isIn(toCheck: T?, vararg candidates: T): Boolean {
    // A null value is never a member; matching uses equals.
    return toCheck != null && candidates.contains(toCheck)
  }

  @JvmStatic
  fun pxToDpInt(px: Int): Int {
    return pxToDp(px).toInt()
  }


  @JvmStatic
  fun pxToDp(px: Int): Float {
    // Uses system display metrics instead of a Context; densityDpi / 160 is the scale factor, e.g.
    // 300 px at 480 dpi gives 100 dp.
    return px / (Resources.getSystem().displayMetrics.densityDpi / 160f)
  }

  @JvmStatic
  fun showKeyboard(editText: EditText) {
    // TODO delete if uneeded
    try {
      val imm = editText.context.getSystemService(
        Context.INPUT_METHOD_SERVICE
      ) as InputMethodManager
      imm.showSoftInput(editText, 0)

    } catch (e: NullPointerException) {
      // A NullPointerException is swallowed, so the call just returns without showing.
      e.fillInStackTrace()
    }

  }

  // dates
  fun getFullDateFormat(locale: Locale): SimpleDateFormat {
    return SimpleDateFormat("dd MMM yyyy", locale)
  }

  fun getFullDateDayFormat(locale: Locale): SimpleDateFormat {
    return SimpleDateFormat("EEE dd MMM yyyy", locale)
  }

  fun getNumericDateFormat(locale: Locale): SimpleDateFormat {
    return SimpleDateFormat("dd/MM/yyyy", locale)
  }

  fun getDayDateFormat(locale: Locale): SimpleDateFormat {
    return SimpleDateFormat("EEE dd MMM", locale)
  }

  fun  getShortDateFormat(locale: Locale):SimpleDateFormat{
    return SimpleDateFormat("dd MMM", locale)
  }

  fun  getTimeFormat(locale: Locale):SimpleDateFormat{
    return SimpleDateFormat("HH:mm", locale)
  }

  fun formatWithPattern(time: Long, pattern: String, locale: Locale): String {
    // A new formatter per call, set to the default time zone.
    val format = SimpleDateFormat(pattern, locale)
    format.timeZone = TimeZone.getDefault()
    val date = Date(time)
    return format.format(date)
  }

  /** Formats the date with the pattern of the given format, in the given locale. */
  fun formatWithLocale(date: Date, locale: Locale, format: SimpleDateFormat): String =
    SimpleDateFormat(format.toPattern(), locale).format(date)

  private val SECOND_IN_MILLIS = TimeUnit.SECONDS.toMillis(1)

  val min: Long
    get() = MINUTE_IN_MILLIS

  private val MINUTE_IN_MILLIS = TimeUnit.MINUTES.toMillis(1)


  val second: Long
    get() = SECOND_IN_MILLIS
}
