/*
 * Returns the first item whose half-open range [startTime, endTime) contains position, or null
 * when none does.
 */
package app.progress

fun List<ProgressItem>.findAtPosition(position: Long) = this.find { position >= it.startTime && position < it.endTime }
