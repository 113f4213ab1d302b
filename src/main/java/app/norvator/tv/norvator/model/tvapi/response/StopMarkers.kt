package app.norvator.tv.norvator.model.tvapi.response

import com.google.gson.annotations.SerializedName

/**
 * Playback position and duration in milliseconds. A finished marker is sent with position -1.
 */
data class ShortStopMarker(
    val position: Long,
    val duration: Long,
    val finished: Boolean = false
) {
    /** The duration, or null when the server sent none (0 or less). */
    val nonZeroDuration: Long?
        get() = duration.takeIf { it > 0 }
}

fun ShortStopMarker.isStreamFinished(): Boolean = finished || position == -1L

/** The user's markers keyed by asset id, and the last watched episode keyed by series id. */
data class UserStopMarkers(
    val markers: Map<String, ShortStopMarker>?,
    val series: Map<String, StopMarkerEpisode>?
)

data class StopMarkerEpisode(
    val assetId: String,
    val playNext: Boolean?
)

/** Body of the markers POST: the marker to store, wrapped with its asset id. */
data class StopMarkerUpdate(
    val update: StopMarkerWithId
)

data class StopMarkerWithId(
    @SerializedName("id") val assetId: String,
    @SerializedName("marker") val stopMarker: ShortStopMarker
)

data class StopMarkerUpdateResponse(
    val created: ShortStopMarker
)
