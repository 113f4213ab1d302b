package app.norvator.tv.norvator.model.cast

/** A message to the cast receiver about the selected track ids. */
data class TrackSelectionEvent(
    val type: String,
    val data: TrackEventData
)

data class TrackEventData(val activeTrackIds: List<Long>)
