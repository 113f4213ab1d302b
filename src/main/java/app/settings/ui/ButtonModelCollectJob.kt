/*
 * Suspends while collecting the flow, handing each button model to a ButtonModelCollector for this
 * fragment.
 */
package app.settings.ui

import app.norvator.tv.norvator.model.settings.SettingsButtonModel
import kotlinx.coroutines.flow.Flow

suspend fun TvApiSettingsFragment.collectButtonModelFlow(flow: Flow<SettingsButtonModel>) =
    flow.collect(ButtonModelCollector(this))
