/*
 * Stateless helpers that turn recordings into an id string, find the recording, program or LPVR
 * program that matches another item, filter a series' upcoming programs, total recorded time and
 * read the watched bit. Each lookup scans its list in order and returns the first hit or null.
 * Matching is left to UProgram and UChannel predicates. The only state is the mutable shared
 * dateTimeFormatter field.
 */
package app.norvator.tv.norvator.ds.models.recording

import app.norvator.tv.norvator.ds.models.channel.UChannel
import app.norvator.tv.norvator.ds.models.program.UProgram
import app.norvator.tv.norvator.model.program.Program
import app.norvator.tv.norvator.model.recording.Recording
import app.norvator.tv.norvator.model.recording.SeriesRecording
import app.norvator.tv.norvator.model.recording.lpvr.LpvrRecording
import app.norvator.tv.norvator.model.stopmarker.RecordingStopMarker
import org.joda.time.format.DateTimeFormat
import org.joda.time.format.DateTimeFormatter
import java.util.concurrent.TimeUnit

object URecording {

    /**
     * Public mutable field, so any caller can replace the formatter. Its pattern gives the full
     * month name, a comma and a four-digit year.
     */
    @JvmField
    var dateTimeFormatter: DateTimeFormatter = DateTimeFormat.forPattern("MMMM, yyyy")

    /**
     * Builds a list of "id,startTimeInSeconds" pairs separated by '!'.
     */
    @JvmStatic
    fun getAsIdList(recordings: List<Recording>?): String =
        if (recordings.isNullOrEmpty()) "" else StringBuilder().also { builder ->
            for ((recId, startTime) in recordings) {
                // Destructuring takes the first two components of Recording; the start time is
                // divided by 1000, so starts of 120000 and 300000 give "5,120!7,300" for ids 5 and
                // 7.
                builder.append(recId)
                    .append(',')
                    .append(startTime / 1000)
                    .append('!')
            }
            if (builder.isNotEmpty()) {
                // Drops the '!' appended after the last pair, so the string has no trailing
                // separator.
                builder.deleteCharAt(builder.length - 1)
            }
        }.toString()

    @JvmStatic
    fun findRecordingByStopMarker(stopMarker: RecordingStopMarker, recordings: List<Recording>): Recording? {
        for (recording in recordings) {
            // Both station ids go through the same UChannel conversion so they are compared in one
            // form; the start times must also be exactly equal.
            if (UChannel.stationIdFromLangStationId(recording.langStationId) == UChannel.stationIdFromLangStationId(
                    stopMarker.stationId
                ) && recording.startTime == stopMarker.startTime) {
                return recording
            }
        }
        return null
    }

    @JvmStatic
    fun getProgram(recording: LpvrRecording, programs: List<Program>?, channelName: String): Program? {
        return if (programs != null) {
            for (program in programs) {
                // Returns the first program that UProgram accepts for this LPVR recording and
                // channel name. A null list or no match gives null.
                if (UProgram.isProgramForThatLpvr(program, recording, channelName)) {
                    return program
                }
            }
            null
        } else {
            null
        }
    }

    @JvmStatic
    fun getProgramMatchedForRecording(recording: Recording, programs: List<Program>?): Program? {
        return if (programs != null) {
            for (program in programs) {
                // Uses the same UProgram predicate as getRecordingMatchedForProgram, with the
                // search running the other way.
                if (UProgram.isProgramForThatRecording(program, recording)) {
                    return program
                }
            }
            null
        } else {
            null
        }
    }

    /**
     * Keeps programs of this series that start strictly after the current time, which is read
     * again for each program. List order is kept.
     */
    @JvmStatic
    fun getProgramsForSeries(series: SeriesRecording, programs: List<Program>): List<Program> =
        programs
            .filter {
                (it.seriesId == series.id) && (it.startTime > System.currentTimeMillis())
            }

    @JvmStatic
    fun getRecordingMatchedForProgram(recordings: List<Recording>?, program: Program): Recording? {
        return if (recordings != null) {
            for (recording in recordings) {
                if (UProgram.isProgramForThatRecording(program, recording)) {
                    return recording
                }
            }
            null
        } else {
            null
        }
    }

    /**
     * Durations are summed in milliseconds and divided once at the end, so 1500 ms and 2500 ms
     * give 4 seconds rather than 3. An empty list gives 0.
     */
    @JvmStatic
    fun getUsedTimeInSeconds(recordings: List<Recording>): Long =
        recordings.fold(0L) { acc, recording ->
            recording.endTime - recording.startTime + acc
        } / TimeUnit.SECONDS.toMillis(1L)

    private const val FLAG_WATCHED = 2

    @JvmStatic
    fun isWatched(r: Recording): Boolean {
        // Infix and binds tighter than !=, so this tests bit 2: flag 3 gives true and flag 1 gives
        // false.
        return r.flag and FLAG_WATCHED != 0
    }

}
