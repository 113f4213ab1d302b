/*
 * Shows a section heading row by using the root of the inflated layout as a TextView and giving it
 * the item's string; if the root is not a TextView, nothing is set.
 */
package app.di.player2

import android.os.Bundle
import android.view.ViewGroup
import android.widget.TextView
import app.adapter.item.BaseViewHolder
import app.adapter.item.ListItem
import app.ui.imageoverlay.inflateLayout
import nl.wellaria.vlaanderen.R

class TitleViewHolder(parent: ViewGroup) : BaseViewHolder<ListItem<String>, Any?>(parent.inflateLayout(R.layout.selector_title)) {

    companion object TitleViewHolderCompanion {}

    override fun bind(itemData: ListItem<String>, callback: Any?, payloads: List<Bundle>?) {
        (itemView as? TextView)?.text = itemData.data
    }
}
