/*
 * Handles a tap on a navigation row by cancelling the view model's profile reload job, then
 * navigating to that row's component.
 */
package app.settings.ui

import android.view.View
import app.norvator.tv.norvator.model.tvapi.components.NavigationComponent

internal class NavigationItemClickListener(
    private val fragment: TvApiSettingsFragment,
    private val component: NavigationComponent,
) : View.OnClickListener {
    override fun onClick(v: View) {
        fragment.getSettingsViewModel().reloadProfileJob.cancel()
        fragment.handleNavigation(component)
    }
}
