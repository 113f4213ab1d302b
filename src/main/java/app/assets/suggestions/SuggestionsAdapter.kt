/*
 * Turns a NextAssetsModel into a short list of suggestion rows. Each row is inflated from
 * asset_suggestion_item and bound with the asset at its position, the model's seriesGrouped flag
 * and its playlist value. All rows share one callback.
 */
package app.assets.suggestions

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.di3.Translator
import app.norvator.tv.norvator.model.tvapi.NextAssetsModel
import app.ui.imageoverlay.inflate
import nl.wellaria.vlaanderen.R
import java.util.Locale

class SuggestionsAdapter(
    private val nextAssetsModel: NextAssetsModel,
    private val suggestionCallback: SuggestionCallback,
    private val translator: Translator,
    private val locale: Locale
) : RecyclerView.Adapter<AssetSuggestionViewHolder>() {

    override fun getItemCount(): Int {
        // The count is capped at SUGGESTION_ITEM_COUNT: 5 assets show 3 rows, 2 assets show 2, and
        // none shows an empty list. Positions therefore stay inside assets.
        return nextAssetsModel.assets.size.coerceAtMost(SUGGESTION_ITEM_COUNT)
    }

    override fun onBindViewHolder(holder: AssetSuggestionViewHolder, position: Int) {
        holder.bind(
            nextAssetsModel.assets[position],
            suggestionCallback,
            nextAssetsModel.seriesGrouped,
            nextAssetsModel.playlist
        )
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AssetSuggestionViewHolder {
        return AssetSuggestionViewHolder(
            translator,
            locale,
            parent.inflate(R.layout.asset_suggestion_item)
        )
    }

    companion object {
        private const val SUGGESTION_ITEM_COUNT = 3
    }
}
