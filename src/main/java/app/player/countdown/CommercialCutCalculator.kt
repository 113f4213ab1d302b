package app.player.countdown

import app.progress.ProgressItem
import app.progress.StreamType2
import app.norvator.tv.norvator.model.player.StreamInterval
import app.norvator.tv.norvator.model.player.relativeEnd
import app.norvator.tv.norvator.model.player.relativeStart

/**
 * Turns commercial intervals into alternating STREAM and COMMERCIALS progress items.
 */
object CommercialCutCalculator {

    /**
     * Merges overlapping or enclosed commercial intervals by relative times.
     * When intervals overlap, the merged interval spans from the earliest start
     * to the latest end (based on their relative start/end).
     */
    private fun mergeOverlaps(list: List<StreamInterval>): List<StreamInterval> {
        val result = mutableListOf<StreamInterval>()
        for (item in list) {
            // The comparisons are strict, so an interval never matches itself. Intervals that only
            // touch are not merged; identical intervals are merged into one.
            val itemToRemove = list.firstOrNull { overlap ->
                (item.relativeStart < overlap.relativeStart && overlap.relativeStart < item.relativeEnd)
                        ||
                        (item.relativeStart < overlap.relativeEnd && overlap.relativeEnd < item.relativeEnd)
            } ?: item.takeIf {
                list.count { it.relativeStart == item.relativeStart && it.relativeEnd == item.relativeEnd } > 1
            }

            if (itemToRemove != null) {
                // Merging restarts on the rebuilt list. Each merge shrinks the list by at least
                // one, so the recursion ends.
                return mergeOverlappingPair(list, item, itemToRemove)
            } else {
                result.add(item)
            }
        }
        return result
    }

    /**
     * Merges [first] and [second] into one interval, then recursively continues merging.
     * Returns a new list with the merged interval replacing both original intervals.
     */
    private fun mergeOverlappingPair(
        list: List<StreamInterval>,
        first: StreamInterval,
        second: StreamInterval
    ): List<StreamInterval> {
        val filteredList = mutableListOf<StreamInterval>()

        // add new StreamInterval with earliest start point and latest end point
        val startPoint = if (first.relativeStart < second.relativeStart) first.start else second.start
        // Relative times pick the bounds, but the absolute start and end are kept. For example,
        // [10,30] and [20,50] become [10,50].
        val endPoint = if (first.relativeEnd > second.relativeEnd) first.end else second.end
        filteredList.add(StreamInterval(start = startPoint, end = endPoint))

        for (i in list) {
            // skip adding the StreamIntervals that we already merged into the new StreamInterval
            if ((i.relativeStart == first.relativeStart && i.relativeEnd == first.relativeEnd)
                || (i.relativeStart == second.relativeStart && i.relativeEnd == second.relativeEnd)
            ) {
                continue
            }
            filteredList.add(i)
        }

        if (filteredList.size > 1) { // do not bother sorting lists that do not need sorting
            // sortWith is stable, so intervals with equal relative starts keep their order.
            filteredList.sortWith(RelativeStartComparator())
        }

        // in case the new merged StreamInterval overlaps with another StreamInterval
        return mergeOverlaps(filteredList)
    }

    /**
     * Builds the progress segments for the player: content + commercial blocks.
     * Commercial cuts are first merged when intervals overlap, then each cut point is mapped
     * through its overlap position.
     */
    fun buildSegments(intervals: List<StreamInterval>): List<ProgressItem> {
        val mergedIntervals = mergeOverlaps(intervals)

        // parse segments
        val segments = mutableListOf<ProgressItem>()
        // The first STREAM item always starts at 0.
        var cursor = 0L
        for (interval in mergedIntervals) {
            val cutStart = interval.start
            val cutEnd = interval.end

            // For example, a cut whose start and end map to 60000 and 90000 gives STREAM
            // [0,60000], COMMERCIALS [60000,90000], and a cursor of 90000.
            segments.add(
                ProgressItem(
                    streamType = StreamType2.STREAM,
                    startTime = cursor,
                    endTime = cutStart.getOverlap()
                )
            )
            segments.add(
                ProgressItem(
                    streamType = StreamType2.COMMERCIALS,
                    startTime = cutStart.getOverlap(),
                    endTime = cutEnd.getOverlap()
                )
            )
            cursor = cutEnd.getOverlap()
        }

        // The final STREAM item has zero length at the cursor. With no intervals the result is a
        // single STREAM [0,0].
        segments.add(
            ProgressItem(
                streamType = StreamType2.STREAM,
                startTime = cursor,
                endTime = cursor
            )
        )

        return segments
    }
}
