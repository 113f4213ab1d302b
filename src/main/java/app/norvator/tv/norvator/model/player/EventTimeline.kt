package app.norvator.tv.norvator.model.player


/** Cues of a stream (intro, credits, ...); [position] is the ISO time that cue positions count from. */
data class EventTimeline(
    val position: String? = null,
    val cues: List<Cue> = emptyList()
) {
    /** [position] and [duration] in millis. */
    data class Cue(
        val position: Long,
        val duration: Long,
        val type: String?,
        val label: String?
    )
}

enum class TimelineCueType {
    INTRO,
    RECAP,
    CREDITS,
    UNKNOWN;

    companion object {
        fun parse(type: String?): TimelineCueType =
            values().firstOrNull { it.name.equals(type, ignoreCase = true) } ?: UNKNOWN
    }
}

/** A cue in player positions: [startRelative] and [end] are millis from the stream start. */
data class EventTimelineCue(
    val start: Long?,
    val startRelative: Long,
    val end: Long,
    val duration: Long,
    val type: TimelineCueType,
    val label: String?
) {
    val position: Long get() = startRelative
}

/** Cues that offer a skip button while they are on screen. */
val EventTimelineCue.isOnScreenType: Boolean
    get() = type == TimelineCueType.INTRO || type == TimelineCueType.RECAP || type == TimelineCueType.CREDITS

/** The cue that contains [progress], null when none does. */
fun List<EventTimelineCue>.getCurrentCue(progress: Long): EventTimelineCue? =
    firstOrNull { progress >= it.startRelative && progress < it.end }

