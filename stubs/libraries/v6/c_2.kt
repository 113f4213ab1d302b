// Stand-in for the Zenvoto mobile engage SDK (push, inbox messages, events), which the registry
// does not serve: the members that the app calls, under the names the app uses, written from its
// callers. It keeps everything in memory (config, contact, push token, inbox, tracked events),
// reports success to every completion listener, delivers no pushes and talks to no server.
package v6

import f7.a_2
import h9.b_2
import y6.i_2

/** The SDK facade. */
object c_2 {
    var config: i_2? = null
        private set
    var contactFieldId: Int? = null
        private set
    var contactId: String? = null
        private set
    /** Tracked events as (name, attributes), oldest first. */
    val events = mutableListOf<Pair<String, Map<String, String>?>>()

    private val inbox = Inbox()
    private val inApp = InApp()
    private val push = Push()

    /** Sets up the SDK with [config]. */
    @JvmStatic
    fun m(config: i_2) {
        this.config = config
    }

    /** Sets the contact identified by [contactId] in the contact field [fieldId]. */
    @JvmStatic
    fun l(fieldId: Int, contactId: String, listener: a_2?) {
        contactFieldId = fieldId
        this.contactId = contactId
        listener?.a(null)
    }

    /** Clears the contact, leaving an anonymous one. */
    @JvmStatic
    fun d() {
        contactFieldId = null
        contactId = null
    }

    /** Records the custom event [name] with its [attributes]. */
    @JvmStatic
    fun p(name: String, attributes: Map<String, String>?, listener: a_2?) {
        events += name to attributes
        listener?.a(null)
    }

    @JvmStatic
    fun f(): Inbox = inbox

    @JvmStatic
    fun e(): InApp = inApp

    @JvmStatic
    fun g(): Push = push
}

/** Outcome of a call: an error [a] or a value [b]. */
class Result<T>(private val error: Throwable?, private val value: T?) {
    fun a(): Throwable? = error
    fun b(): T? = value
}

/** Inbox messages kept in memory. */
class Inbox {
    val messages = mutableListOf<b_2>()

    /** Hands the stored messages to [callback]. */
    fun c(callback: (Result<h9.Messages>) -> Unit) {
        callback(Result(null, h9.Messages(messages.toList())))
    }

    /** Adds [tag] to the message [messageId]. */
    fun a(tag: String, messageId: String, listener: a_2?) {
        messages.find { it.c() == messageId }?.let { if (tag !in it.tags) it.tags += tag }
        listener?.a(null)
    }

    /** Removes [tag] from the message [messageId]. */
    fun b(tag: String, messageId: String, listener: a_2?) {
        messages.find { it.c() == messageId }?.tags?.remove(tag)
        listener?.a(null)
    }
}

/** In-app messages: an event handler and a paused switch. */
class InApp {
    var handler: f9.a_2? = null
        private set
    var paused = false
        private set

    fun a(handler: f9.a_2) {
        this.handler = handler
    }

    fun pause() {
        paused = true
    }

    fun resume() {
        paused = false
    }
}

/** Push: the notification event handler and the push token. */
class Push {
    var handler: f9.a_2? = null
        private set
    var token: String? = null
        private set

    fun a(handler: f9.a_2) {
        this.handler = handler
    }

    /** Stores the push [token]. */
    fun b(token: String, listener: a_2?) {
        this.token = token
        listener?.a(null)
    }

    /** Clears the push token. */
    fun c() {
        token = null
    }
}
