/*
 * Pairs a bookmark outcome with an optional message, null unless given.
 */
package app.bookmark

data class BookmarkResponse(
    val bookmarkAction: BookmarkAction,
    val message: String? = null
)
