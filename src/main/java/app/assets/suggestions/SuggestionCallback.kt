/*
 * Receives suggestion clicks and requests to show more suggestions.
 */
package app.assets.suggestions

import app.norvator.tv.norvator.model.tvapi.ShortAsset

interface SuggestionCallback {

    fun onSuggestionClicked(asset: ShortAsset, playlistParam: String?)

    fun onShowMore()
}
