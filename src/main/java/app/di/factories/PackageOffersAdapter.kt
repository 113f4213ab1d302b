/*
 * Shows each package offer tab as one item whose nested grid lists that tab's assets. Each holder
 * sets up its grid layout and spacing once when created, and each bind swaps in a new AssetAdapter
 * over that tab's content.
 */
package app.di.factories

import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.norvator.tv.norvator.model.packages.PackageOfferTabModel
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.layout.SpacingItemDecoration2
import app.ui.imageoverlay.inflate
import app.util.getSpaceHalf
import nl.wellaria.vlaanderen.R

class PackageOffersAdapter(private val tabs: List<PackageOfferTabModel>) : RecyclerView.Adapter<PackageOffersAdapter.TabViewHolder>() {

    class TabViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(parent.inflate(R.layout.recycler_view, false)) {
        /**
         * The inflated layout's root must be a RecyclerView, or this cast throws.
         */
        private val recyclerView = itemView as RecyclerView

        init {
            val maxColumnCount = recyclerView.context.resources.getInteger(R.integer.max_landscape_column_count)
            recyclerView.layoutManager = GridLayoutManager(recyclerView.context, maxColumnCount)
            // Added only at creation, so recycled holders don't stack extra spacing decorations.
            recyclerView.addItemDecoration(SpacingItemDecoration2(recyclerView.context.getSpaceHalf()))
        }

        fun bindAssets(assets: List<ShortAsset>) {
            // A fresh adapter per bind means a recycled holder never shows the previous tab's
            // assets.
            val adapter = AssetAdapter(assets)
            recyclerView.adapter = adapter
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TabViewHolder {
        return TabViewHolder(parent)
    }

    override fun getItemCount(): Int {
        return tabs.size
    }

    override fun onBindViewHolder(holder: TabViewHolder, position: Int) {
        holder.bindAssets(tabs[position].content)
    }
}
