/*
 * Suspends collecting every Boolean from the flow into a VisibilityCollector for this fragment.
 */
package app.settings.ui

import kotlinx.coroutines.flow.Flow

suspend fun TvApiSettingsFragment.collectVisibilityFlow(flow: Flow<Boolean>) = flow.collect(VisibilityCollector(this))
