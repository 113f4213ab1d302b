/*
 * Packs an inbox message's id, image, title, body, timestamp and button fields into a Bundle for
 * the detail view model to read back.
 */
package app.inbox.details

import android.os.Bundle
import androidx.core.os.bundleOf
import app.inbox.InboxMessage
import app.responses.firstItemText
import app.responses.firstMapValue
import app.responses.firstReferenceText

/**
 * These keys must stay identical to the ones read in MessageDetailViewModel.loadFromBundle.
 */
fun toBundle(message: InboxMessage): Bundle = bundleOf(
    "INTENT_MESSAGE_ID" to message.id,
    "INTENT_IMAGE_URL" to message.imageUrl,
    "INTENT_MESSAGE_TITLE" to message.title,
    "INTENT_MESSAGE_CONTENT" to message.description,
    "INTENT_MESSAGE_RECEIVED_TIME" to message.timestamp,
    "INTENT_MESSAGE_BUTTON_TEXT" to message.firstItemText(),
    "INTENT_MESSAGE_BUTTON_DEEPLINK" to message.firstMapValue(),
    "INTENT_MESSAGE_BUTTON_URL" to message.firstReferenceText(),
)
