/*
 * Holds one typed stretch of playback, from startTime to an adjustable endTime.
 */
package app.progress

data class ProgressItem(val streamType: StreamType2, val startTime: Long, var endTime: Long, val flag: Int? = 0)
