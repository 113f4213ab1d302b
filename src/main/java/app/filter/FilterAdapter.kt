/*
 * Shows a flat list of filter rows in a RecyclerView: section headers, selectable options and a
 * summary row for a chosen day. updateItems rebuilds the whole list on each call and refreshes
 * every row. The view type stored in each ListItem picks the holder in onCreateViewHolder.
 * Selection state and clicks go through FilterAdapterCallback, which every holder receives on
 * bind.
 */
package app.filter

import android.annotation.SuppressLint
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.adapter.item.BaseViewHolder
import app.adapter.item.ListItem
import app.di3.TranslationService
import app.filter.FilterAdapter.FilterAdapterCallback
import app.filter.FilterOption.DateFilter
import app.filter.FilterOption.DateSelectionFilter
import app.ui.imageoverlay.inflate
import nl.wellaria.vlaanderen.R

class FilterAdapter(
    private val callback: FilterAdapterCallback,
    private val translator: TranslationService,
) : RecyclerView.Adapter<BaseViewHolder<*, FilterAdapterCallback>>() {

    private val data = ArrayList<ListItem<Any>>()

    override fun getItemCount(): Int = data.size

    override fun getItemViewType(position: Int): Int = data[position].viewType

    /**
     * This cast is unchecked and relies on each holder having been created for the view type of
     * the item at that position.
     */
    override fun onBindViewHolder(holder: BaseViewHolder<*, FilterAdapterCallback>, position: Int) {
        (holder as BaseViewHolder<Any, FilterAdapterCallback>).bind(data[position], callback)
    }

    // 0: section header, 1: filter option, 2: selected day
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<*, FilterAdapterCallback> = when (viewType) {
        0 -> FilterViewHolder(parent.inflate(R.layout.header_filter_item))
        1 -> FilterItemViewHolder(parent.inflate(R.layout.filter_item))
        2 -> FilterDateViewHolder(parent.inflate(R.layout.filter_item_reach))
        else -> throw java.lang.IllegalArgumentException("Received unsupported viewType: $viewType")
    }

    /**
     * Example: days [Mon, Tue chosen], allDays false, preferences [A] gives header, a day summary
     * row for Tue, header, then A. With allDays true, Mon and Tue become option rows instead.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun updateItems(preferences: List<FilterOption>, days: List<DateFilter>, allDays: Boolean) {
        data.clear()

        // The header is added whenever days is non-empty, so in collapsed mode with no chosen day
        // it has no row beneath it.
        if (days.isNotEmpty()) data.add(ListItem(0, "", 0))

        if (allDays) {
            days.forEach { dateFilter ->
                data.add(ListItem(1, dateFilter, dateFilter.filterComponent.title.hashCode()))
            }
        } else {
            // Only the first chosen day is shown, and the label is empty when no translation is
            // found.
            days.firstOrNull { it.isChosen }?.let { dateFilter ->
                data.add(ListItem(2, DateSelectionFilter(translator.translate("sg.ui.filter.day").orEmpty(), dateFilter), dateFilter.filterComponent.title.hashCode()))
            }
        }

        if (preferences.isNotEmpty()) data.add(ListItem(0, "", 1))

        preferences.forEach { filterOption ->
            data.add(ListItem(1, filterOption, filterOption.name.hashCode()))
        }

        // A full refresh is needed because the list was rebuilt from scratch.
        notifyDataSetChanged()
    }

    /**
     * Option rows read selectedFilters to show their check mark and call selectFilter when
     * clicked; the day summary row calls clearSelection.
     */
    interface FilterAdapterCallback {

        val selectedFilters: ArrayList<FilterOption>

        fun selectFilter(selectedFilter: FilterOption, shouldNotify: Boolean)

        fun clearSelection()

    }

}
