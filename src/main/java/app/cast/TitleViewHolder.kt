/*
 * Binds a header row whose item view must itself be a TextView, otherwise construction fails on
 * the cast; bind writes the item's string and ignores the listener and payloads.
 */
package app.cast

import android.os.Bundle
import android.view.View
import android.widget.TextView
import app.adapter.item.BaseViewHolder
import app.adapter.item.ListItem

class TitleViewHolder(itemView: View) :
    BaseViewHolder<ListItem<String>, CastDeviceAdapter.CastDeviceListener>(itemView) {
    private val title: TextView = itemView as TextView

    override fun bind(
        itemData: ListItem<String>,
        callback: CastDeviceAdapter.CastDeviceListener?,
        payloads: List<Bundle>?
    ) {
        title.text = itemData.data
    }

    companion object
}
