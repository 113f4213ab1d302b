/*
 * Binds one details list item to an episode layout. The action view is bound once at construction
 * with the action model and callback. Each bind then fills in the title, the description and its
 * line limit, rebuilds the action buttons for the item, and sets a click that opens the asset's
 * info through the adapter callback.
 */
package app.download

import android.os.Bundle
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.isVisible
import app.adapter.item.BaseViewHolder
import app.adapter.item.ListItem
import app.config.FeatureConfig
import app.details.DetailsActionModel
import app.di3.TranslationService
import app.norvator.tv.norvator.model.tvapi.DetailsItem
import app.norvator.tv.norvator.tvapi.details.DetailsAdapter
import app.norvator.tv.norvator.tvapi.details.DetailsCallbacks
import app.norvator.tv.norvator.tvapi.details.view.DetailsActionView
import app.ui.imageoverlay.inflateLayout
import java.util.Locale
import nl.wellaria.vlaanderen.R

/**
 * One episode or related asset in the details list: its title, its description (short when the
 * row asks for it) and its own action buttons. Tapping it opens the asset.
 */
class EpisodeItemViewHolder(
    parent: ViewGroup,
    private val translator: TranslationService,
    private val locale: Locale?,
    flavorConstants: FeatureConfig,
    private val isLandscape: Boolean,
    detailsActionModel: DetailsActionModel,
    callback: DetailsCallbacks.ActionCallback
) : BaseViewHolder<ListItem<DetailsItem>, DetailsAdapter.Callback>(parent.inflateLayout(R.layout.episode_item_layout)) {

    /**
     * The layout must contain these ids, otherwise construction throws.
     */
    private val title: TextView = itemView.findViewById(R.id.title)!!
    private val description: TextView = itemView.findViewById(R.id.description)!!
    /**
     * bind on the action view runs once per holder, while buildActions in bind runs for each item
     * shown.
     */
    private val actionView: DetailsActionView = itemView.findViewById<DetailsActionView>(R.id.action_view)!!
        .bind(detailsActionModel, translator, flavorConstants, callback)

    override fun bind(itemData: ListItem<DetailsItem>, callback: DetailsAdapter.Callback?, payloads: List<Bundle>?) {
        val item = itemData.data
        val asset = item.shortAsset
        title.text = asset.title
        description.text = asset.description
        // A short description is cut to 2 lines, and any other description shows in full.
        description.maxLines = if (item.withShortDescription) SHORT_DESCRIPTION_LINES else Int.MAX_VALUE
        // A null or blank description hides the view rather than leaving an empty line.
        description.isVisible = !asset.description.isNullOrBlank()
        actionView.buildActions(item)
        // The listener is set again on each bind, so it always opens the asset currently bound.
        // With a null callback, a tap does nothing.
        itemView.setOnClickListener { callback?.onInfoAction(asset) }
    }

    companion object {
        private const val SHORT_DESCRIPTION_LINES = 2

        /** The view type of an episode tile: 9 in landscape rows, 7 otherwise. */
        fun columnCount(isLandscape: Boolean): Int = if (isLandscape) 9 else 7
    }
}
