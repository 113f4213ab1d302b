/*
 * Wraps a NavAssetsView as a RecyclerView item and forwards binding to it.
 */
package app.collection

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelStoreOwner
import androidx.recyclerview.widget.RecyclerView
import app.norvator.tv.norvator.model.tvapi.AdapterImageType
import app.norvator.tv.norvator.model.tvapi.CollectionRow
import app.norvator.tv.norvator.model.tvapi.components.NavigationComponent
import nl.wellaria.vlaanderen.R

class NavAssetsViewHolder(itemView: NavAssetsView, viewPool: RecyclerView.RecycledViewPool) : RecyclerView.ViewHolder(itemView) {

    init {
        // Kept out of recycling, so the RecyclerView does not reuse this holder's view for another
        // position.
        setIsRecyclable(false)
        // Sharing one pool lets the inner grids of different rows reuse each other's item views.
        itemView.findViewById<RecyclerView>(R.id.recycler_view)!!.setRecycledViewPool(viewPool)
    }

    /**
     * The cast holds because the constructor accepts only a NavAssetsView.
     */
    fun bind(collectionRow: CollectionRow, imageType: AdapterImageType, component: NavigationComponent, viewModelStoreOwner: ViewModelStoreOwner, lifecycleOwner: LifecycleOwner) {
        (itemView as NavAssetsView).bind(collectionRow, imageType, component, viewModelStoreOwner, lifecycleOwner)
    }
}
