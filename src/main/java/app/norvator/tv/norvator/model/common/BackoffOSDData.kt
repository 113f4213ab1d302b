package app.norvator.tv.norvator.model.common

/**
 * The backoff notice: a message key and how many seconds to wait; (null, -1) means no backoff.
 */
data class BackoffOSDData(
    val title: String?,
    val seconds: Long
)
