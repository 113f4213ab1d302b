/*
 * Binds one selectable filter row, showing its name and a check icon when the callback already
 * lists the option as selected. Tapping the row passes the option to the callback with
 * notification requested.
 */
package app.filter

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.view.isVisible
import app.adapter.item.BaseViewHolder
import app.adapter.item.ListItem
import app.filter.FilterAdapter.FilterAdapterCallback
import nl.wellaria.vlaanderen.R
import tv.norvator.norvator_components.FontImageView

class FilterItemViewHolder(itemView: View) : BaseViewHolder<ListItem<out FilterOption>, FilterAdapterCallback>(itemView) {

    companion object

    private val title: TextView = itemView.findViewById(R.id.filter)!!
    private val checkIcon: FontImageView = itemView.findViewById(R.id.check_filter_icon)!!

    override fun bind(itemData: ListItem<out FilterOption>, callback: FilterAdapterCallback?, payloads: List<Bundle>?) {
        title.text = itemData.data.name
        // With no callback, the icon stays hidden.
        checkIcon.isVisible = callback != null && isSelected(itemData.data, callback)

        itemView.setOnClickListener {
            callback?.selectFilter(itemData.data, true)
        }
    }

    /**
     * None of the FilterOption classes override equals, so this is identity: a new instance with
     * the same name does not count as selected.
     */
    private fun isSelected(itemData: FilterOption, callback: FilterAdapterCallback): Boolean = callback.selectedFilters.any { it == itemData }
}
