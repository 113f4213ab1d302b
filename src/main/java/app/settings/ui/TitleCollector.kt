package app.settings.ui

import android.widget.TextView
import kotlinx.coroutines.flow.FlowCollector

class TitleCollector(
    private val view: TextView,
    private val fragment: TvApiSettingsFragment
) : FlowCollector<String> {
    /**
     * The emitted string is ignored; the text comes from the current navigation component
     */
    override suspend fun emit(value: String) {
        // Translated label if there is one, otherwise the plain title
        view.text = fragment.getCurrentNavigationComponent().label?.let { label ->
            fragment.translator.translate(label)
        } ?: fragment.getCurrentNavigationComponent().title
    }
}
