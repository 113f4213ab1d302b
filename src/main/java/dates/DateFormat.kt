package dates

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** The date written with [format], which was built for [locale]. */
@Suppress("UNUSED_PARAMETER")
fun Date.toDateString(locale: Locale, format: SimpleDateFormat): String = format.format(this)
