package app.norvator.tv.norvator.tvapi.library.collection

import android.os.Bundle
import android.view.ViewGroup
import android.widget.TextView
import app.adapter.item.ListItemData
import app.asset.list.AssetViewHolder
import app.asset.list.AssetAdapter.NavAssetCallback
import app.base2.ComponentNavigator
import app.norvator.tv.norvator.model.tvapi.AdapterImageType
import app.norvator.tv.norvator.model.tvapi.AdapterType
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.util.getScreenName
import nl.wellaria.vlaanderen.R
import java.util.Locale

class RankedAssetViewHolder(
    parent: ViewGroup,
    viewType: Int,
    adapterType: AdapterType,
    private val adapterImageType: AdapterImageType,
    private val locale: Locale?
) : AssetViewHolder(parent, viewType, adapterType) {
    private val labelView: TextView? = itemView.findViewById(R.id.asset_label)
    private val timeLabelView: TextView? = itemView.findViewById(R.id.time_label)
    private val rankView: TextView? = itemView.findViewById(R.id.rank)

    override fun bind(itemData: ShortAsset, callback: NavAssetCallback?, payloads: List<Bundle>?) {
        updateLayout()
        itemData.bindAssetLabels(labelView, timeLabelView, locale)
        setOverlay(itemData)
        bindAsset(itemData, adapterImageType, false)
        // One-based rank from the absolute adapter position, e.g. the first item shows "1".
        rankView?.text = (absoluteAdapterPosition + 1).toString()
        itemView.setOnClickListener { onItemClicked(itemData) }
    }

    /**
     * Row title and playlist come from the binding adapter and are null when it is not
     * ListItemData.
     */
    private fun onItemClicked(itemData: ShortAsset) {
        ComponentNavigator.playAsset(
            context,
            context.getScreenName(),
            itemData,
            getRowTitle(),
            true,
            getPlaylist()
        )
    }

    private fun getPlaylist(): String? {
        // AssetListAdapter serves its playlist through imageUrl.
        return (bindingAdapter as? ListItemData)?.imageUrl
    }

    private fun getRowTitle(): String? {
        // AssetListAdapter serves its row title through subtitle.
        return (bindingAdapter as? ListItemData)?.subtitle
    }

    companion object {
        fun getLayoutForImageType(adapterImageType: AdapterImageType): Int {
            // Only PORTRAIT gets the portrait poster; every other type, CIRCLE included, uses the
            // landscape layout.
            return if (adapterImageType == AdapterImageType.PORTRAIT) R.layout.ranking_poster_portrait else R.layout.ranking_poster_landscape
        }
    }
}
