/*
 * Helpers for recording stop markers. One finds the marker whose program has the same start time
 * and station id as a given program. The other orders a list of stop markers by their creation
 * date.
 */
package app.norvator.tv.norvator.ds.models.stopmarker

import app.norvator.tv.norvator.model.program.Program
import app.norvator.tv.norvator.model.stopmarker.RecordingStopMarker
import app.norvator.tv.norvator.model.stopmarker.StopMarker

import java.util.Collections

import kotlin.jvm.JvmStatic

object UStopMarker {

    @JvmStatic
    fun getStopMarker(stopMarkers: List<RecordingStopMarker>?, program: Program?): RecordingStopMarker? {
        // A null list or a null program returns null without searching. Markers whose program is
        // null are skipped, and the first match found wins.
        if (stopMarkers == null || program == null) return null

        val stationId = program.stationId
        val startTime = program.startTime

        for (marker in stopMarkers) {
            val markerProgram = marker.program
            if (markerProgram != null && markerProgram.startTime == startTime && marker.program?.stationId == stationId) {
                return marker
            }
        }
        return null
    }

    /**
     * It sorts stop markers by creation date. It means, the most recently created stop marker will
     * return the first.
     */
    @JvmStatic
    fun sortByCreationDate(stopMarkers: List<StopMarker>) {
        // The list is sorted in place, so the list passed in must be mutable at runtime. Comparing
        // o2 against o1 gives descending order.
        Collections.sort(stopMarkers) { o1, o2 -> o2.creationDate.compareTo(o1.creationDate) }
    }
}
