/*
 * Backs the owner row by keeping its own list of owner and collection-row pairs, binding only the
 * owner of each pair and turning clicked positions into pairs. Holders push positions into a
 * shared subject, and getOwnerClickStream maps each position to the pair at that index when the
 * click arrives.
 */
package app.assetowner

import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import app.asset.list.AssetViewHolder
import app.norvator.tv.norvator.model.tvapi.AdapterImageType
import app.norvator.tv.norvator.model.tvapi.AssetOwner
import app.norvator.tv.norvator.model.tvapi.CollectionRow
import app.ui.imageoverlay.inflateLayout
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import nl.wellaria.vlaanderen.R

class OwnerListAdapter(
    private val recommendedWidthForRegular: Int,
    private val adapterImgType: AdapterImageType
) : ListAdapter<AssetOwner, OwnerViewHolder>(OwnerDiffCallback()) {
    /**
     * Shared with every holder created here; each holder emits its adapter position on click.
     */
    private val ownerClicks: PublishSubject<Int> = PublishSubject.create<Int>()

    private var owners: MutableList<Pair<AssetOwner, CollectionRow>> = mutableListOf()

    override fun getItemCount(): Int {
        return if (owners.isNotEmpty()) owners.size else 0
    }

    override fun onBindViewHolder(assetOwnerViewHolder: OwnerViewHolder, position: Int) {
        assetOwnerViewHolder.bind(owners[position].first)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): OwnerViewHolder {
        val view = viewGroup.inflateLayout(R.layout.item_asset_owner)
        val assetSize = AssetViewHolder.calculateItemWidth(
            viewGroup.parent,
            adapterImgType,
            recommendedWidthForRegular
        )
        // The computed size becomes the holder's item height, and the recommended width becomes
        // its item width.
        return OwnerViewHolder(view, ownerClicks, recommendedWidthForRegular, assetSize)
    }

    fun getOwnerClickStream(): Observable<Pair<AssetOwner, CollectionRow>> {
        // Reads the list at emission time, so after setOwners a click at position 2 yields the new
        // list's third pair.
        return ownerClicks.flatMap { index -> Observable.just(owners[index]) }
    }

    fun setOwners(owners: List<Pair<AssetOwner, CollectionRow>>) {
        this.owners.clear()
        this.owners.addAll(owners)
        // Redraws every row, since the whole list is replaced in place.
        notifyDataSetChanged()
    }

    /**
     * Owners with equal ids are the same item, and they count as unchanged when their titles also
     * match.
     */
    class OwnerDiffCallback : DiffUtil.ItemCallback<AssetOwner>() {
        override fun areItemsTheSame(oldItem: AssetOwner, newItem: AssetOwner): Boolean {
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(oldItem: AssetOwner, newItem: AssetOwner): Boolean {
            return oldItem.title == newItem.title
        }

    }
}
