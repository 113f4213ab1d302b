/*
 * Holds the recording stop markers that Gson parses from key "r" and offers a view that leaves out
 * markers without a program.
 */
package app.norvator.tv.norvator.model.stopmarker

import com.google.gson.annotations.SerializedName

class StopMarkersContainer {
    @SerializedName("r")
    val recordingsStopMakers: List<RecordingStopMarker> = emptyList()

    /**
     * Builds a fresh list on every access; for example, three markers with one null program yield
     * two.
     */
    val recordingStopMarkers: List<RecordingStopMarker>
        get() {
            val list = mutableListOf<RecordingStopMarker>()
            for (marker in recordingsStopMakers)
                if (marker.program != null)
                    list.add(marker)
            return list
        }
}
