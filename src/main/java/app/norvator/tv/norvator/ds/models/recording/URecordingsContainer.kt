/*
 * Helpers that relate programs, recordings, series recordings and stop markers, and classify how a
 * program is recorded. Lookups scan lists in order and return the first match or null. Any station
 * comparison passes both ids through UChannel.stationIdFromLangStationId. The recorded-type path
 * runs from the container overload to the list overload, which gates each check on a DataProvider
 * condition, and then to the boolean overload that encodes the result as 0 to 3.
 */
package app.norvator.tv.norvator.ds.models.recording

import app.norvator.tv.norvator.ds.models.channel.UChannel
import app.norvator.tv.norvator.ds.models.program.UProgram
import app.norvator.tv.norvator.ds.providers.DataProvider
import app.norvator.tv.norvator.helpers.RecordingDataChecks
import app.norvator.tv.norvator.model.program.Program
import app.norvator.tv.norvator.model.recording.Recording
import app.norvator.tv.norvator.model.recording.RecordingsContainer
import app.norvator.tv.norvator.model.recording.SeriesRecording
import app.norvator.tv.norvator.model.stopmarker.RecordingStopMarker

object URecordingsContainer {

    @JvmStatic
    fun getProgramForRecordingStopMarker(stopMarker: RecordingStopMarker, programs: List<Program>): Program? {
        for (program in programs) {
            // Both ends are inclusive, so a marker starting exactly where one program ends and the
            // next begins matches whichever comes first in the list.
            if (program.startTime <= stopMarker.startTime && program.endTime >= stopMarker.startTime && UChannel.stationIdFromLangStationId(
                    program.stationId
                ) == UChannel.stationIdFromLangStationId(stopMarker.stationId)
            ) {
                return program
            }
        }
        return null
    }


    @JvmStatic
    fun getRecordedType(program: Program, container: RecordingsContainer, dp: DataProvider): Int {
        // Unpacks the container's recordings and series and delegates to the list-based overload.
        return getRecordedType(program, container.recordings, container.series, dp)
    }

    @JvmStatic
    fun getRecordingMatchedToStation(recordings: List<Recording>, stationId: Long, startTime: Long): Recording? {
        for (recording in recordings) {
            // Start times must be exactly equal; station ids are compared after the same UChannel
            // conversion on both sides.
            if (recording != null && recording.startTime == startTime && UChannel.stationIdFromLangStationId(
                    recording.langStationId
                ) == UChannel.stationIdFromLangStationId(
                    stationId
                )
            ) {
                return recording
            }
        }
        return null
    }

    @JvmStatic
    fun getRecordingStopMarkersWithRecording(stopMarkers: List<RecordingStopMarker>, programs: List<Program>): List<RecordingStopMarker> {
        // Makes copies of the markers with their matching program attached, so the input markers
        // keep their own program values.
        val stopMarkersWithRecording = stopMarkers.map { stopMarker ->
            stopMarker.copy(
                program = getProgramForRecordingStopMarker(stopMarker, programs)
            )
        }
        val toRemove: MutableList<RecordingStopMarker> = ArrayList()
        for (stopMarker in stopMarkersWithRecording) {
            if (stopMarker.program == null) {
                toRemove.add(stopMarker)
            }
        }
        // List minus removes every element equal to one in toRemove, leaving only markers that got
        // a program, in their original order.
        return stopMarkersWithRecording - toRemove
    }

    @JvmStatic
    fun getRecordingsMatchedToSeriesId(recordings: List<Recording>, id: Int): List<Recording> {
        // Always returns a new list, which is empty when no recording has this series id.
        return ArrayList<Recording>().apply {
            for (recording in recordings) {
                if (recording.seriesId == id) {
                    add(recording)
                }
            }
        }
    }

    @JvmStatic
    fun getSeriesMatchedToID(seriesRecordings: List<SeriesRecording>, id: Int): SeriesRecording? {
        for (recording in seriesRecordings) {
            if (recording != null && recording.id == id) {
                return recording
            }
        }
        return null
    }

    @JvmStatic
    fun getSeriesMatchedToProgram(seriesRecordings: List<SeriesRecording>, program: Program): SeriesRecording? {
        for (recording in seriesRecordings) {
            // Matches the series whose id equals the program's seriesId; the first such series
            // wins.
            if (recording != null && recording.id == program.seriesId) {
                return recording
            }
        }
        return null
    }

    @JvmStatic
    fun getRecordedType(program: Program, recordingsList: List<Recording>?, seriesRecordingsList: List<SeriesRecording>?, dp: DataProvider): Int {
        // The && short-circuits, so UProgram.isRecorded is skipped when recording is unavailable.
        // The series check below skips the list in the same way when the series setting is off.
        var isSinglerecorded = RecordingDataChecks.isRecordingAvailable(dp) && UProgram.isRecorded(program, recordingsList)
        var isSerierecorded = dp.getSettings().isSeriesRecordingEnabled && UProgram.isSeriesRecorded(program, seriesRecordingsList)
        return getRecordedType(isSinglerecorded, isSerierecorded)
    }

    /**
     * 0 = not recorded, 1 = single recording, 2 = series recording, 3 = both.
     */
    @JvmStatic
    fun getRecordedType(isSinglerecorded: Boolean, isSerierecorded: Boolean) = when {
        // Single counts as 1 and series as 2, so both together give 3. For example, single true
        // and series false gives 1.
        isSinglerecorded && isSerierecorded -> 3
        isSinglerecorded -> 1
        isSerierecorded -> 2
        else -> 0
    }
}
