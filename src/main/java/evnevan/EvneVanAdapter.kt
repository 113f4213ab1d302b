/*
 * Shows consent rows in a RecyclerView, with one holder type for info rows and another for
 * detailed rows. Each row's sealed subtype picks a view-type constant, onCreateViewHolder builds
 * the matching holder, and onBindViewHolder casts the row back to that subtype. Only detailed-row
 * holders get the callback, so taps on them report a consent id.
 */
package evnevan

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.consent.ConsentRow
import app.ui.membericon.EmptyViewHolder

class EvneVanAdapter(private val callback: GdprCallback) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        private const val kInfo = 1
        private const val kDetailedRow = 2
    }

    private var items = listOf<ConsentRow>()

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int = when (items[position]) {
        is ConsentRow.Info -> kInfo
        is ConsentRow.DetailedRow -> kDetailedRow
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when {
            holder is GdprInfoViewHolder -> holder.bind(items[position] as ConsentRow.Info)
            holder is GdprDetailedRowViewHolder -> holder.bind(items[position] as ConsentRow.DetailedRow)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            kInfo -> GdprInfoViewHolder(parent)
            kDetailedRow -> GdprDetailedRowViewHolder(parent, callback)
            else -> EmptyViewHolder(parent)
        }
    }

    fun setItems(newValue: List<ConsentRow>) {
        items = newValue
        // Redraws every row, since no diff is computed between the old and new lists.
        notifyDataSetChanged()
    }
}
