/*
 * Lists the possible outcomes of adding or removing a bookmark.
 */
package app.bookmark

enum class BookmarkAction {
    ADDED,
    REMOVED,
    ERROR,
    IS_ALREADY_ADDED,
    IS_NOT_ADDED_YET
}
