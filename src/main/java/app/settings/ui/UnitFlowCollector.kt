/*
 * Treats each Unit emission as a signal and calls the fragment's navigateToDiscovery.
 */
package app.settings.ui

import kotlinx.coroutines.flow.FlowCollector

class UnitFlowCollector(
    private val fragment: TvApiSettingsFragment
) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        fragment.navigateToDiscovery()
    }
}
