/*
 * Shows a list item's string as the whole row, in a view inflated from the empty-state text
 * layout.
 */
package app.ui.components

import android.os.Bundle
import android.view.ViewGroup
import android.widget.TextView
import app.adapter.item.BaseViewHolder
import app.adapter.item.ListItem
import app.ui.imageoverlay.inflate
import app.ui.imageoverlay.matchParent
import nl.wellaria.vlaanderen.R

class EmptyStateViewHolder(parent: ViewGroup) :
    BaseViewHolder<ListItem<String>, Any>(parent.inflate(R.layout.empty_state_text, false)) {

    /**
     * The cast throws unless the inflated layout's root is a TextView.
     */
    private val textView = itemView as TextView

    override fun bind(itemData: ListItem<String>, callback: Any?, payloads: List<Bundle>?) {
        // Reapplied on every bind, so a recycled row keeps its sizing.
        textView.matchParent()
        textView.text = itemData.data
    }

    companion object
}
