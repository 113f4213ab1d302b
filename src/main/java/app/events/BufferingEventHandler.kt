/*
 * Sends each tracked event to the current handler. While the event-cache flag is on and no handler
 * is set, it keeps the event's context, name and payload in memory instead. Events that arrive
 * with the flag off and no handler are dropped.
 */
package app.events

import android.content.Context

import app.tracking.EventHandler

import org.json.JSONObject

import app.featureflags.FeatureFlags

import app.featuretoggles.FeatureToggle

open class BufferingEventHandler : EventHandler {

    private var eventHandler: EventHandler? = null

    private val events = mutableListOf<Triple<Context, String, JSONObject?>>()

    override fun trackEvent(context: Context, eventName: String, payload: JSONObject?) {
        // With event caching enabled, events are held until a handler is set
        if (FeatureFlags.isEnabled(FeatureToggle.APP_EVENT_CACHE) && eventHandler == null) events.add(
            Triple(context, eventName, payload)
        )
        else eventHandler?.trackEvent(context, eventName, payload)
    }

    /**
     * Replays buffered events to a non-null handler in arrival order, then clears them. Passing
     * null detaches the handler but keeps the buffer.
     */
    fun setEventHandler(newEventHandler: EventHandler?) {
        if (newEventHandler != null) {
            events.forEach {
                newEventHandler.trackEvent(it.first, it.second, it.third)
            }
            events.clear()
        }
        eventHandler = newEventHandler
    }
}
