package app.norvator.tv.norvator.model.tvapi

import java.util.Calendar
import java.util.concurrent.TimeUnit

/**
 * A time window of the programme guide, in the TV API's date format. Used as a key of the
 * programmes of a channel.
 */
data class TimeRange(val from: String, val to: String) {
    companion object {
        /** The live TV window, see [getTimeRangeForLiveTvMillis]. */
        val liveTvRange: TimeRange
            get() = getTimeRangeForLiveTvMillis().let { TimeRange(formatTvApiDate(it.first), formatTvApiDate(it.last)) }

        /** The whole local day that holds [date] (millis). */
        fun tvGuideRange(date: Long): TimeRange {
            val start = Calendar.getInstance().apply {
                timeInMillis = date
                set(Calendar.HOUR_OF_DAY, 0)
                set(Calendar.MINUTE, 0)
                set(Calendar.SECOND, 0)
                set(Calendar.MILLISECOND, 0)
            }.timeInMillis
            return TimeRange(formatTvApiDate(start), formatTvApiDate(start + TimeUnit.DAYS.toMillis(1)))
        }
    }
}

/** The programmes of the live TV window, null when they are not loaded. */
fun currentRange(programs: Map<TimeRange, List<ShortEpg>>): List<ShortEpg>? = programs[TimeRange.liveTvRange]
