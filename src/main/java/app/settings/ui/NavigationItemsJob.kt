/*
 * Rebuilds the navigation rows from the fixed item list on every display-mode emission until
 * collection ends.
 */
package app.settings.ui

import app.norvator.tv.norvator.model.tvapi.components.NavigationComponent
import kotlinx.coroutines.flow.Flow

suspend fun NavigationItemsJob(
    displayMode: Flow<String>,
    fragment: TvApiSettingsFragment,
    items: List<NavigationComponent>,
) = displayMode.collect(NavigationItemsCollector(fragment, items))
