/*
 * Describes guide scroll positions that rows exchange. Each subtype carries a mutable millisecond
 * timestamp, and a value of zero or less means no position is set.
 */
package app.di.tv

import org.joda.time.LocalDateTime

sealed class SlotMachineGuideScrollModel(open var timestamp: Long) {

    /**
     * Formats in the default time zone as HH:mm; for example, 0 or -1 gives the 15:00 fallback.
     */
    val hourText: String
        get() = if (timestamp <= 0) DEFAULT_HOUR_TEXT else LocalDateTime(timestamp).toString(HOUR_WITH_MINUTES_PATTERN)

    data class Timestamp(
        override var timestamp: Long = 0L,
        val scrollingChannel: Int = -1
    ) : SlotMachineGuideScrollModel(timestamp)

    data class NowTimestamp(
        override var timestamp: Long = 0
    ) : SlotMachineGuideScrollModel(timestamp)

    data class Action(
        override var timestamp: Long = 0L,
        val isTopButtonVisible: Boolean = false,
        val isBottomButtonVisible: Boolean = false
    ) : SlotMachineGuideScrollModel(timestamp)

    companion object {
        private const val DEFAULT_HOUR_TEXT = "15:00"
        private const val HOUR_WITH_MINUTES_PATTERN = "HH:mm"
    }
}
