package app.norvator.tv.norvator.model.player

/** Blackout periods as the backend sends them; times are ISO strings, refresh is in seconds. */
data class BlackoutResponse(
    val refresh: Int? = null,
    val intervals: List<BlackoutIntervalResponse>? = null
)

data class BlackoutIntervalResponse(
    val start: String? = null,
    val end: String? = null,
    val label: String? = null
)

/** Blackout periods of one asset; [refresh] is the seconds until they are fetched again. */
data class Blackout(
    val refresh: Int,
    val intervals: List<BlackoutInterval>
)

/** One blackout period in epoch millis. */
data class BlackoutInterval(
    val start: Long,
    val end: Long,
    val label: String?
)
