package app.norvator.tv.norvator.playback.suggestions

import android.view.View
import app.assets.suggestions.SuggestionCallback
import app.norvator.tv.norvator.model.tvapi.ShortAsset

/** Pressing the binge-watch poster hides the panel and plays [asset] at once. */
class BingeWatchPosterClickListener(
    private val asset: ShortAsset,
    private val suggestionsView: View,
    private val suggestionCallback: SuggestionCallback
) : View.OnClickListener {
    override fun onClick(v: View?) {
        suggestionsView.visibility = View.GONE
        suggestionCallback.onSuggestionClicked(asset, null)
    }
}
