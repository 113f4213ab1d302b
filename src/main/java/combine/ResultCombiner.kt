/*
 * Merges time-stamped availability values into a single result.
 */
package combine

import ib.StatusTypes.Availability
import scheduling.TimedValue

fun Availability.isEquivalentTo(other: Availability): Boolean =
    (this == other) || (isLimited() && other.isLimited())

fun List<TimedValue<Availability>>.combine(): Availability {
    // Unavailable anywhere wins; otherwise the earliest-timed Available value is returned, and a
    // list with neither, including an empty one, gives Empty.
    return when {
        any { it.value().isNone() } -> Availability.Available.Unavailable
        any { it.value().isLimited() } -> this.filter { it.value().isLimited() }.sortedBy { it.time() }.first().value()
        else -> Availability.Empty
    }
}

private fun Availability.isNone(): Boolean = this == Availability.Available.Unavailable

private fun Availability.isLimited(): Boolean = this is Availability.Available
