// Stand-in for the Zenvoto SDK's inbox message items (see v6/c_2.kt): a button's text with its
// values, deep link or URL.
package content

import java.net.URL

abstract class MessageItem(private val text: String?) {
    fun text(): String? = text
}

class ObjectMapItem(text: String?, private val data: Map<String, Any?>?) : MessageItem(text) {
    fun data(): Map<String, Any?>? = data
}

class ValueMapItem(text: String?, private val data: Map<String, Any?>?) : MessageItem(text) {
    fun data(): Map<String, Any?>? = data
}

class ReferenceItem(text: String?, private val reference: URL) : MessageItem(text) {
    fun reference(): URL = reference
}
