// Stand-in for the Zenvoto mobile engage SDK (push, inbox messages, events), which the registry
// does not serve: the members that the app calls, under the names the app uses, written from its
// callers. The inbox is the contact's at the marketing-message service, whose address is the SDK's
// setting "server" (shared preferences "zenvoto_sdk"; the backend stand-in serves it under
// /zenvoto/): it fetches the messages and sets and removes their tags there. Config, contact, push
// token and tracked events stay in memory; other calls report success and deliver no pushes.
package v6

import f7.a_2
import h9.b_2
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import org.json.JSONObject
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

    /** Sets up the SDK with [config], with no contact yet. */
    @JvmStatic
    fun m(config: i_2) {
        this.config = config
        d()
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

/** The contact's inbox at the service; each call runs on a thread of its own and answers from there. */
class Inbox {

    /** Fetches the contact's messages and hands them, or the failure, to [callback]. */
    fun c(callback: (Result<h9.Messages>) -> Unit) = call("GET", "inbox", { error -> callback(Result(error, null)) }) { body ->
        val list = JSONObject(body).getJSONArray("messages")
        callback(Result(null, h9.Messages((0 until list.length()).map { message(list.getJSONObject(it)) })))
    }

    /** Removes [tag] from the message [messageId]. */
    fun a(tag: String, messageId: String, listener: a_2?) = tag("DELETE", tag, messageId, listener)

    /** Adds [tag] to the message [messageId]. */
    fun b(tag: String, messageId: String, listener: a_2?) = tag("PUT", tag, messageId, listener)

    private fun tag(method: String, tag: String, messageId: String, listener: a_2?) =
        call(method, "inbox/${encode(messageId)}/tags/${encode(tag)}", { listener?.a(it) }) { listener?.a(null) }

    private fun call(method: String, path: String, onError: (Throwable) -> Unit, onAnswer: (String) -> Unit) {
        val server = c_2.config?.application?.getSharedPreferences("zenvoto_sdk", 0)?.getString("server", null)
        Thread {
            try {
                checkNotNull(server) { "The SDK has no server" }
                val connection = URL("$server$path?contact=${encode(c_2.contactId.orEmpty())}").openConnection() as HttpURLConnection
                connection.requestMethod = method
                check(connection.responseCode == 200) { "The service answered ${connection.responseCode}" }
                onAnswer(connection.inputStream.use { it.readBytes().decodeToString() })
            } catch (e: Exception) {
                onError(e)
            }
        }.start()
    }

    private fun encode(value: String) = URLEncoder.encode(value, "UTF-8")

    private fun message(json: JSONObject): b_2 {
        val tags = json.optJSONArray("tags")
        val items = json.optJSONArray("items")
        return b_2(
            json.getString("id"), json.getString("title"), json.getString("description"),
            json.optString("imageUrl").ifEmpty { null }, json.optLong("timestamp"),
            MutableList(tags?.length() ?: 0) { tags!!.getString(it) },
            List(items?.length() ?: 0) { item(items!!.getJSONObject(it)) },
        )
    }

    /** A button: its values (a deep link) or its URL. */
    private fun item(json: JSONObject): content.MessageItem {
        val text = json.optString("text").ifEmpty { null }
        val values = json.optJSONObject("values")
        return if (values != null) content.ValueMapItem(text, values.keys().asSequence().associateWith { values.get(it) })
        else content.ReferenceItem(text, URL(json.getString("url")))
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
