// Stand-in for the Zenvoto SDK's inbox message (see v6/c_2.kt).
package h9

class b_2(
    val id: String,
    val title: String,
    val description: String,
    val imageUrl: String? = null,
    /** Received time in epoch seconds. */
    val timestamp: Long = 0L,
    val tags: MutableList<String> = mutableListOf(),
    /** The message's buttons: a text with a deep link, a URL or values. */
    private val items: List<content.MessageItem>? = null,
) {
    fun c(): String = id

    fun items(): List<content.MessageItem>? = items
}

/** The inbox's messages [a]. */
class Messages(private val messages: List<b_2>) {
    fun a(): List<b_2> = messages
}
