/*
 * Shows one list item per discovery row held by the view model, reading that list afresh on every
 * count, view-type and bind call, so the view model owns the data. Each holder wraps a
 * DiscoveryRowView whose inner asset list uses one recycled view pool shared by all holders.
 * Binding wires the see-all button, asset clicks and a removal callback. For rows with a positive
 * refresh value, it asks the listener to refresh and then rebinds only that row. Removal is posted
 * to the item view and takes the row out of the view model before notifying.
 */
package adapterimage

import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import app.di3.TranslationService
import app.norvator.tv.norvator.model.tvapi.DiscoveryRow
import app.norvator.tv.norvator.model.tvapi.ShortNav
import app.norvator.tv.norvator.model.tvapi.getNow
import app.util.getBrandColor
import com.google.android.material.button.MaterialButton
import nl.wellaria.vlaanderen.R

class DiscoveryAdapter(
    private val discoveryViewModel: DiscoveryViewModel,
    private val fragmentViewLifecycleOwner: LifecycleOwner,
    private val itemClickListener: DiscoveryRowListener,
    private val translator: TranslationService
) : RecyclerView.Adapter<DiscoveryAdapter.DiscoveryRowViewHolder>() {

    /**
     * Handed to every holder's inner asset list, so asset item views can be reused from one row to
     * another.
     */
    private val viewPool = RecyclerView.RecycledViewPool()

    interface DiscoveryRowListener {
        fun onSeeAllClicked(discoveryRow: DiscoveryRow)
        fun onNavAssetClicked(navAsset: ShortNav)
        fun onRowRefreshRequested(discoveryRow: DiscoveryRow, refreshItemCallback: () -> Unit)
    }

    override fun getItemCount() = discoveryViewModel.getDiscoveryRows().size

    override fun getItemViewType(position: Int) = discoveryViewModel.getDiscoveryRows()[position].style.viewType

    fun refreshRowByQuery(query: String){
        // Only the first row whose query matches is rebound. If no row matches, nothing is
        // notified.
        val index = discoveryViewModel.getDiscoveryRows().indexOfFirst { it -> it.query == query }
        if (index >= 0)
            notifyItemChanged(index)
    }

    override fun onBindViewHolder(holder: DiscoveryRowViewHolder, position: Int) {
        val discoveryRow = discoveryViewModel.getDiscoveryRows()[position]
        // The removal callback is posted to the item view, so the row is removed after the current
        // pass rather than in the middle of a bind.
        holder.bind(
            discoveryRow,
            discoveryViewModel,
            fragmentViewLifecycleOwner,
            { row -> holder.itemView.post { removeRowFromAdapter(row) } },
            { navAsset -> itemClickListener.onNavAssetClicked(navAsset) }
        )

        holder.seeAll.run {
            text = translator.translate("sg.ui.action.more")
            context.getBrandColor()?.let {
                setTextColor(ContextCompat.getColor(context, it))
            }
            setOnClickListener { itemClickListener.onSeeAllClicked(discoveryRow) }
        }

        // Rows whose refresh value is zero or negative never request a refresh.
        discoveryRow.refresh.takeIf { it > 0 }?.let {
            itemClickListener.onRowRefreshRequested(discoveryRow) {
                // The holder's current position is read when the callback runs, not the bound
                // position. The row may have moved or been detached in the meantime, and
                // NO_POSITION skips the rebind.
                discoveryRow.lastRefreshTimestamp = getNow()
                // refresh only this item
                val position = holder.absoluteAdapterPosition.takeUnless { it == RecyclerView.NO_POSITION }
                    ?: return@onRowRefreshRequested
                holder.itemView.post { notifyItemChanged(position) }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DiscoveryRowViewHolder =
        DiscoveryRowView(parent.context).apply {
            addSpacingDecoration()
        }.run {
            DiscoveryRowViewHolder(this, viewPool)
        }

    private fun removeRowFromAdapter(discoveryRow: DiscoveryRow) {
        // Returns without notifying if the row is no longer in the list, for example when it was
        // already removed. The index must be taken before removeRow, because afterwards indexOf
        // would return -1.
        val position = discoveryViewModel.getDiscoveryRows().indexOf(discoveryRow).takeIf { it != -1 }
            ?: return
        discoveryViewModel.removeRow(discoveryRow)
        notifyItemRemoved(position)
    }

    class DiscoveryRowViewHolder(itemView: DiscoveryRowView, viewPool: RecyclerView.RecycledViewPool) : RecyclerView.ViewHolder(itemView) {

        val seeAll: MaterialButton
        /**
         * A lambda rather than a value, so each call gives the holder's position at that moment.
         * The position is one-based: adapter position 0 yields 1.
         */
        private val feedPosition = { absoluteAdapterPosition + 1 }

        init {
            // Throws if the row view has no section_assets list.
            itemView.findViewById<RecyclerView>(R.id.section_assets)!!.setRecycledViewPool(viewPool)
            seeAll = itemView.seeAll
        }

        fun bind(
            discoveryRow: DiscoveryRow?,
            discoveryViewModel: DiscoveryViewModel,
            fragmentViewLifecycleOwner: LifecycleOwner,
            removeRowCallback: (DiscoveryRow) -> Unit,
            onNavAssetCallback: (ShortNav) -> Unit
        ) {
            // A null row leaves the view showing whatever it was last bound to.
            if (discoveryRow == null) {
                return
            }
            (itemView as DiscoveryRowView).bind(discoveryRow, discoveryViewModel, fragmentViewLifecycleOwner, removeRowCallback, feedPosition, onNavAssetCallback)
        }
    }
}
