/*
 * Binds a ShortAsset into a 16:9 sports event card with its title, its labels formatted with an
 * optional locale, an overlay and a landscape image. Clicking the card opens the asset. The
 * section title and id are taken from the binding adapter when it is a ListItemData, and are
 * otherwise null. The nav callback and payloads that bind receives are ignored.
 */
package app.norvator.tv.norvator.tvapi.library.collection

import android.os.Bundle
import android.view.ViewGroup
import android.widget.TextView
import app.adapter.item.ListItemData
import app.asset.list.AssetAdapter
import app.asset.list.AssetViewHolder
import app.ui.viewScope
import app.base2.ComponentNavigator
import app.norvator.tv.norvator.model.tvapi.AdapterImageType
import app.norvator.tv.norvator.model.tvapi.AdapterType
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.util.getScreenName
import app.util.openAsset
import kotlinx.coroutines.launch
import nl.wellaria.vlaanderen.R
import java.util.Locale

class SportsEventViewHolder(parent: ViewGroup, adapterType: AdapterType, private val locale: Locale?) :
    AssetViewHolder(parent, R.layout.sports_event_item_16_9_layout, adapterType) {

    private val title = itemView.findViewById<TextView>(R.id.asset_title)
    private val labelView = itemView.findViewById<TextView>(R.id.asset_label)
    private val timeLabelView = itemView.findViewById<TextView>(R.id.time_label)

    override fun bind(itemData: ShortAsset, callback: AssetAdapter.NavAssetCallback?, payloads: List<Bundle>?) {
        bindItem(itemData)
    }

    private fun bindItem(item: ShortAsset) {
        updateLayout()
        // The title is set inside a coroutine launched on the item view's scope rather than
        // directly in this method.
        itemView.viewScope.launch {
            bindTitle(item)
        }
        item.bindAssetLabels(labelView, timeLabelView, locale)
        setOverlay(item)
        bindAsset(item, AdapterImageType.LANDSCAPE, shouldShowShowMore = false)
        itemView.setOnClickListener {
            onItemClick(item)
        }
    }

    /**
     * The section title comes from the adapter's imageUrl field and the section id from its
     * subtitle.
     */
    private fun getSectionTitle(): String? = (bindingAdapter as? ListItemData)?.imageUrl
    private fun getSectionId(): String? = (bindingAdapter as? ListItemData)?.subtitle

    private fun bindTitle(item: ShortAsset) {
        title?.text = item.title
    }

    private fun onItemClick(item: ShortAsset) {
        // The current screen name and the section id, passed as feedID, go along with the asset
        // when it is opened.
        context.openAsset(item, true, getSectionTitle(), context.getScreenName(), feedID = getSectionId())
    }

    companion object
}
