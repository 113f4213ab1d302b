/*
 * Feeds a RecyclerView with one item per CollectionRow, each shown in a new NavAssetsView held by
 * a NavAssetsViewHolder. Every holder created here receives the same RecycledViewPool instance. On
 * bind, the adapter passes the holder the row, its resolved image type, the shared
 * NavigationComponent and the ViewModel and lifecycle owners.
 */
package app.collection

import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelStoreOwner
import androidx.recyclerview.widget.RecyclerView
import app.norvator.tv.norvator.model.tvapi.AdapterImageType
import app.norvator.tv.norvator.model.tvapi.CollectionRow
import app.norvator.tv.norvator.model.tvapi.components.NavigationComponent

class CollectionAdapter(
    private val collectionRows: List<CollectionRow>,
    private val viewModelStoreOwner: ViewModelStoreOwner,
    private val lifecycleOwner: LifecycleOwner,
    private val imageType: AdapterImageType,
    private val component: NavigationComponent
) : RecyclerView.Adapter<NavAssetsViewHolder>() {
    /**
     * Created once per adapter and handed to each holder, so all holders share a single pool.
     */
    private val viewPool = RecyclerView.RecycledViewPool()

    override fun getItemCount(): Int = collectionRows.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NavAssetsViewHolder {
        return NavAssetsViewHolder(NavAssetsView(parent.context), viewPool)
    }

    override fun onBindViewHolder(holder: NavAssetsViewHolder, position: Int) {
        collectionRows[position].let { collectionRow ->
            val type =  collectionRow.imageType ?: imageType
            holder.bind(collectionRow, type, component, viewModelStoreOwner, lifecycleOwner)
        }
    }

}
