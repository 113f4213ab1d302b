/*
 * Orders stream intervals by ascending relative start, so sorting puts the earliest-starting
 * interval first.
 */
package app.player.countdown

import app.norvator.tv.norvator.model.player.StreamInterval
import app.norvator.tv.norvator.model.player.relativeStart

class RelativeStartComparator : Comparator<StreamInterval> {
    /**
     * Ties compare as zero, so a stable sort keeps their existing order.
     */
    override fun compare(a: StreamInterval, b: StreamInterval) =
        compareValues(a.relativeStart, b.relativeStart)
}
