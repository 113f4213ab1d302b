@file:JvmName("TimeExtensions")

package app.norvator.tv.norvator.model.tvapi

/** Parses a TV API date, see [timeInMillis]. */
fun String.timeInMillis(): Long = timeInMillis(this)

/** The programmes of the live TV window, see [currentRange]. */
fun Map<TimeRange, List<ShortEpg>>.currentRange(): List<ShortEpg>? = currentRange(this)
