/*
 * Holds one guide row: its program, layout type, channel and status flags. The recording and
 * reminder flags are mutable for in-place refresh, and duration is derived from start and end.
 */
package app.tvguide

import app.norvator.tv.norvator.model.tvapi.ShortChannel
import app.norvator.tv.norvator.model.tvapi.ShortEpg

data class SlotMachineGuideProgramItem(
    val program: ShortEpg,
    val type: SlotMachineGuideAdapter.ProgramType,
    val channel: ShortChannel,
    var isSingleRecording: Boolean = false,
    var isSeriesRecording: Boolean = false,
    var hasReminders: Boolean = false,
    val canUserPlayIt: Boolean = false,
    val replayAvailable: Boolean = false,
    val startTime: Long = program.startTime,
    val endTime: Long = program.endTime
) {
    val duration = endTime - startTime
}
