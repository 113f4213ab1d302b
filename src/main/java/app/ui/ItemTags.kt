/*
 * Tag checks for inbox messages: each tests whether the message's tag list contains the matching
 * MessageTag string, and a null tag list counts as not tagged.
 */
package app.ui

import app.zenvoto.MessageTag
import app.inbox.InboxMessage

fun InboxMessage.hasDeletedTag() = tags?.contains(MessageTag.DELETED.tag) == true
fun InboxMessage.hasHighlightedTag() = tags?.contains(MessageTag.HIGHLIGHTED.tag) == true
fun InboxMessage.hasOpenedTag() = tags?.contains(MessageTag.OPENED.tag) == true
fun InboxMessage.hasPinnedTag() = tags?.contains(MessageTag.PINNED.tag) == true
fun InboxMessage.hasSeenTag() = tags?.contains(MessageTag.SEEN.tag) == true
