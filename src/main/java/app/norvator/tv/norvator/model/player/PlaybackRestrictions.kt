package app.norvator.tv.norvator.model.player

/** What the backend forbids during one playback session. */
data class PlaybackRestrictions(
    val disallowMobileData: Boolean? = null,
    val disallowWifi: Boolean? = null,
    val disallowFastForward: Boolean? = null,
    val disallowFastForwardIntervals: List<StreamInterval>? = null,
    val blackout: BlackoutResponse? = null
)
