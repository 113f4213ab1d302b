package app.inbox

/** A message of the user's inbox, as the inbox list and details show it. */
data class InboxMessage(
    val id: String,
    val title: String?,
    val description: String?,
    val imageUrl: String?,
    val timestamp: Long,
    val tags: Set<String>?,
)
