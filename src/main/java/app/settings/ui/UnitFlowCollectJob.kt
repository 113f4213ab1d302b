/*
 * Suspends collecting the flow; each Unit emission sends the fragment to discovery.
 */
package app.settings.ui

import kotlinx.coroutines.flow.Flow

suspend fun TvApiSettingsFragment.collectUnitFlow(flow: Flow<Unit>) =
    flow.collect(UnitFlowCollector(this))
