/*
 * Shows an asset's title as a text row, with the layout taken from the given viewType. On click,
 * it hands the asset to the nav callback only when the asset is a ShortNav; other assets, or a
 * missing callback, make the click do nothing.
 */
package app.norvator.tv.norvator.tvapi.library.collection

import android.os.Bundle
import android.view.ViewGroup
import android.widget.TextView
import app.asset.list.AssetAdapter
import app.asset.list.AssetViewHolder
import app.norvator.tv.norvator.model.tvapi.AdapterImageType
import app.norvator.tv.norvator.model.tvapi.AdapterType
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortNav
import nl.wellaria.vlaanderen.R

class TitleViewHolder(
    parent: ViewGroup,
    viewType: Int,
    adapterType: AdapterType,
) : AssetViewHolder(
    parent,
    viewType,
    adapterType
) {
    private val title = itemView.findViewById<TextView>(R.id.title)

    override fun bind(itemData: ShortAsset, callback: AssetAdapter.NavAssetCallback?, payloads: List<Bundle>?) {
        updateLayout()
        title?.text = itemData.title
        itemView.setOnClickListener {
            // The callback is read when the click happens, and a null callback ends the listener
            // without any action.
            onItemClick(itemData, callback ?: return@setOnClickListener)
        }
    }

    private fun onItemClick(item: ShortAsset, callback: AssetAdapter.NavAssetCallback) {
        (item as? ShortNav)?.let(callback::onNavAssetClicked)
    }

    companion object {

        /**
         * The same text button row layout is returned for every image type.
         */
        fun getLayoutResId(adapterImageType: AdapterImageType): Int {
            return R.layout.text_button_discovery_row
        }
    }
}
