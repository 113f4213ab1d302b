/*
 * Binds the collapsed day row, showing the translated label and the chosen day's name. Tapping the
 * row asks the callback to clear the selection.
 */
package app.filter

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.view.isVisible
import app.adapter.item.BaseViewHolder
import app.adapter.item.ListItem
import app.filter.FilterAdapter.FilterAdapterCallback
import app.filter.FilterOption.DateSelectionFilter
import nl.wellaria.vlaanderen.R

class FilterDateViewHolder(itemView: View) : BaseViewHolder<ListItem<DateSelectionFilter>, FilterAdapterCallback>(itemView) {

    companion object

    /**
     * The layout must contain both ids; otherwise construction fails.
     */
    private val title: TextView = itemView.findViewById(R.id.filter)!!
    private val selectedDay: TextView = itemView.findViewById(R.id.selected_day)!!

    override fun bind(itemData: ListItem<DateSelectionFilter>, callback: FilterAdapterCallback?, payloads: List<Bundle>?) {
        title.isVisible = true
        title.text = itemData.data.name
        selectedDay.isVisible = true
        selectedDay.text = itemData.data.selectedDay.name

        // The listener is replaced on each bind, so a recycled view uses the current callback.
        // With a null callback, the tap does nothing.
        itemView.setOnClickListener { callback?.clearSelection() }
    }

}
