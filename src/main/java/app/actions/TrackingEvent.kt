package app.actions

/**
 * An analytics event: its name, optional parameters and whether it is tracked.
 */
interface TrackingEvent {
    /**
     * Name used by both getters below unless either is overridden.
     */
    fun getEventName(): String
    fun getEventParams(): Map<String, String>? = null
    fun isTrackingEnabled(): Boolean = true
    /**
     * Analytics and log names can diverge by overriding either one; both default to getEventName.
     */
    fun getEventNameForAnalytics(): String = getEventName()
    fun getEventNameForLogs(): String = getEventName()
    /** The page this event belongs to; defaults to the event name. */
    fun getPageId(): String = getEventName()
}
