/*
 * Maps each cue of an event timeline to an EventTimelineCue, giving its start both relative to the
 * timeline and as absolute milliseconds.
 */
package app.norvator.tv.norvator.model.tvapi.mapper

import app.norvator.tv.norvator.model.player.EventTimeline
import app.norvator.tv.norvator.model.player.EventTimelineCue
import app.norvator.tv.norvator.model.player.TimelineCueType

object EventTimelineCueMapper : Mapper<EventTimeline, List<EventTimelineCue>> {

    override fun map(source: EventTimeline): List<EventTimelineCue> = source.run {
        // With no timeline position the absolute start is null. Example: position 1000 ms and cue
        // position 200 give start 1200. end stays relative: 200 plus duration 50 gives 250.
        val timelineStart = position?.timeInMillis()
        cues.map {
            EventTimelineCue(
                start = timelineStart?.let { start -> start + it.position },
                startRelative = it.position,
                end = it.position + it.duration,
                duration = it.duration,
                type = TimelineCueType.parse(it.type),
                label = it.label,
            )
        }
    }
}
