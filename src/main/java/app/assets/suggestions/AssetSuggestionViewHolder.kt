/*
 * Binds one suggested asset into a list row: a darkened portrait image, an overlay icon, a title
 * and a subtitle. SuggestionsAdapter creates the holder with a translator and locale and calls
 * bind for each position. bind fills the views and hands clicks to the SuggestionCallback together
 * with the playlist value. The subtitle is set inside a coroutine launched in the item view's
 * scope rather than inline.
 */
package app.assets.suggestions

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import app.ui.viewScope
import app.di3.Translator
import app.norvator.tv.norvator.model.tvapi.AssetImageType
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.getImageAndPickQuality
import app.norvator.tv.norvator.model.tvapi.urlForViewOrNull
import app.ui.imageoverlay.bindOverlay
import app.ui.imageoverlay.describe
import ds.glide.loadImageWithTransform
import glide.DarkenTransformation
import kotlinx.coroutines.launch
import nl.wellaria.vlaanderen.R
import java.util.Locale

class AssetSuggestionViewHolder(private val translator: Translator, private val locale: Locale, itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * Each view is looked up once, when the holder is built, so a layout missing any of these ids
     * fails at construction.
     */
    private val assetTitle: TextView = itemView.findViewById(R.id.asset_title)!!
    private val assetSubtitle: TextView = itemView.findViewById(R.id.asset_subtitle)!!
    private val mainImage: AppCompatImageView = itemView.findViewById(R.id.main_image)!!
    private val ownerIcon: ImageView = itemView.findViewById(R.id.owner_icon)!!

    fun bind(asset: ShortAsset, suggestionCallback: SuggestionCallback, seriesGrouped: Boolean, playlistParam: String?) {
        bindImages(asset)
        assetTitle.text = asset.title
        // The subtitle is filled in within the view's scope and hidden when it turns out blank
        itemView.viewScope.launch {
            assetSubtitle.apply {
                text = asset.describe(translator, locale, seriesGrouped)
                visibility = if (text.isNotBlank()) View.VISIBLE else View.GONE
            }
        }
        // The listener is replaced on every bind, so a recycled row reports the asset and
        // playlistParam from its latest bind.
        itemView.setOnClickListener { onItemClick(suggestionCallback, asset, playlistParam, itemView) }
    }

    private fun bindImages(assetData: ShortAsset) {
        // The URL of the portrait image at the chosen quality, which may be null, goes to the
        // loader together with a darkening transform.
        mainImage.loadImageWithTransform(assetData.images.getImageAndPickQuality(AssetImageType.PORTRAIT).urlForViewOrNull()) {
            transform(DarkenTransformation())
        }
        // Only the first overlay is bound. With no overlays bindOverlay hides ownerIcon.
        ownerIcon.bindOverlay(assetData.overlays.firstOrNull())
    }

    /**
     * Hands the click to the callback that was given at bind time.
     */
    private fun onItemClick(suggestionCallback: SuggestionCallback, data: ShortAsset, playlistParam: String?, view: View) {
        suggestionCallback.onSuggestionClicked(data, playlistParam)
    }
}
