/*
 * Binds a filter list row by making its view visible; it does not read the item data or the
 * callback.
 */
package app.filter

import android.os.Bundle
import android.view.View

import app.adapter.item.BaseViewHolder
import app.adapter.item.ListItem

class FilterViewHolder(itemView: View) : BaseViewHolder<ListItem<String>, FilterAdapter.FilterAdapterCallback>(itemView) {

    override fun bind(
        itemData: ListItem<String>, callback: FilterAdapter.FilterAdapterCallback?, payloads: List<Bundle>?
    ) {
        with(itemView) {
            visibility=View.VISIBLE
        }
    }

    companion object {}
}
