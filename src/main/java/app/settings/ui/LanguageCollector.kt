/*
 * Updates the language entry on the settings screen from each emitted languages model. If exactly
 * one language is available, the entry is hidden. Otherwise it is shown with the chosen language
 * and its flag as summary. Its click goes to a LanguageClickListener that holds that same model.
 */
package app.settings.ui

import androidx.core.view.isGone
import app.di.ResourceIds
import app.norvator.tv.norvator.model.tvapi.lang.LanguagesModel
import app.norvator.tv.norvator.tvapi.settings.view.SettingsItemView
import kotlinx.coroutines.flow.FlowCollector

class LanguageCollector(
    private val fragment: TvApiSettingsFragment
) : FlowCollector<LanguagesModel> {

    override suspend fun emit(value: LanguagesModel) {
        // Nothing to choose from with a single language, so the entry is hidden
        if (value.availableLanguages.size == 1) {
            fragment.requireView().findViewById<SettingsItemView>(ResourceIds.lang)!!.isGone = true
        } else {
            val language: SettingsItemView = fragment.requireView().findViewById(ResourceIds.lang)!!
            language.isGone = false
            language.setSummary(value.chosenLanguage)
            language.setSummaryIconUrl(value.chosenLanguageCountryFlagUrl)
            language.setOnClickListener(LanguageClickListener(value, fragment))
        }
    }
}
