package app.norvator.tv.norvator.model.recording

import com.google.gson.annotations.SerializedName

/** Deletes recordings and series recordings; [deleteAll] removes every recording. */
data class RecordingUpdateRequest(
    @SerializedName("recordings") val recordingIds: List<String> = emptyList(),
    @SerializedName("series") val seriesIds: List<String> = emptyList(),
    @SerializedName("deleteAll") val deleteAll: Boolean = false
)
