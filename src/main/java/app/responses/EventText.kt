/*
 * Extensions that pull text out of an inbox message's first item, giving null when there are no
 * items or the first one has the wrong type.
 */
package app.responses

import content.ObjectMapItem
import content.ReferenceItem
import content.ValueMapItem
import inbox.InboxMessage

internal fun InboxMessage.firstMapValue(): String? =
    this.items()
        ?.firstOrNull()
        ?.let {
            // Only a String first map value counts; any other value type gives null.
            if (it is ObjectMapItem)
                it.data()?.values?.firstOrNull() as? String
            else if (it is ValueMapItem)
                it.data()?.values?.firstOrNull() as? String
            else null
        }


internal fun InboxMessage.firstItemText() = this.items()?.firstOrNull()?.text()

internal fun InboxMessage.firstReferenceText() =
    this.items()
        ?.firstOrNull()
        ?.let {
            if (it is ReferenceItem)
                it.reference().toString()
            else null
        }
