/*
 * Wraps a caller-supplied view as a list row that carries no data.
 */
package app.ui.components

import android.os.Bundle
import android.view.View
import app.adapter.item.BaseViewHolder
import app.adapter.item.ListItem

class PlaceholderViewHolder(itemView: View) : BaseViewHolder<ListItem<Unit>, Any>(itemView) {

    /**
     * Nothing to bind, so the view keeps the state it was inflated with.
     */
    override fun bind(itemData: ListItem<Unit>, callback: Any?, payloads: List<Bundle>?) {
    }

    companion object
}
