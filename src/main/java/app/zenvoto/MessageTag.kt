/*
 * Gives each message tag the string value it carries.
 */
package app.zenvoto

enum class MessageTag(val tag: String) {

    HIGHLIGHTED("high"),
    CANCELLED("cancelled"),
    SEEN("seen"),
    OPENED("opened"),
    PINNED("pinned"),
    DELETED("deleted")
}
