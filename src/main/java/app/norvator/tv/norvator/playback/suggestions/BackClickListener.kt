package app.norvator.tv.norvator.playback.suggestions

import android.view.View
import app.assets.suggestions.SuggestionCallback

/** The panel's back button: the suggestions step aside and the rest of the current asset shows. */
class BackClickListener(private val suggestionCallback: SuggestionCallback) : View.OnClickListener {
    override fun onClick(v: View?) {
        suggestionCallback.onShowMore()
    }
}
