/*
 * Suspends collecting the flow, handing each button model to a PurchaseButtonCollector for this
 * fragment.
 */
package app.settings.ui

import app.norvator.tv.norvator.model.settings.SettingsButtonModel
import kotlinx.coroutines.flow.Flow

suspend fun TvApiSettingsFragment.collectPurchaseButtonFlow(flow: Flow<SettingsButtonModel>) =
    flow.collect(PurchaseButtonCollector(this))
