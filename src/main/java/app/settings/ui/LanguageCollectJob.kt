/*
 * Suspends collecting the languages flow, passing each model to a LanguageCollector for this
 * fragment.
 */
package app.settings.ui

import app.norvator.tv.norvator.model.tvapi.lang.LanguagesModel
import kotlinx.coroutines.flow.Flow

suspend fun TvApiSettingsFragment.collectLanguageFlow(flow: Flow<LanguagesModel>) =
    flow.collect(LanguageCollector(this))
