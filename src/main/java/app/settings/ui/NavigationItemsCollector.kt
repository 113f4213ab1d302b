/*
 * Rebuilds the dynamic navigation rows on each display-mode emission; the emitted string is never
 * read and only acts as a trigger. Rows without an id are removed first, then each component that
 * passes the PVR check is added as a new SettingsItemView, and the last divider is hidden.
 */
package app.settings.ui

import android.view.View
import app.components.PvrVariant
import app.components.toPvrVariant
import app.norvator.tv.norvator.model.tvapi.components.InboxComponent
import app.norvator.tv.norvator.model.tvapi.components.NavigationComponent
import app.norvator.tv.norvator.tvapi.settings.view.SettingsItemView
import kotlinx.coroutines.flow.FlowCollector
import nl.wellaria.vlaanderen.R

class NavigationItemsCollector(
    private val fragment: TvApiSettingsFragment,
    private val items: List<NavigationComponent>,
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        // Items added dynamically have no id; drop them before rebuilding the list
        fragment.getDynamicComponentsLayout()?.let { layout ->
            for (i in layout.childCount - 1 downTo 0) {
                val currentView = layout.getChildAt(i)
                if (currentView.id == View.NO_ID) {
                    layout.removeView(currentView)
                }
            }
        }
        for (nc in items) {
            // Rows with no PVR variant always show; others need their variant selected and a
            // logged-in user.
            val shouldShow = nc.mainComponent.toPvrVariant().let {
                it == PvrVariant.NONE ||
                        (fragment.getSettingsViewModel().isVariantSelected(it) &&
                                fragment.getSettingsViewModel().isLoggedIn())
            }
            if (shouldShow) {
                val itemView = SettingsItemView(fragment.requireContext()).apply {
                    setBackgroundResource(R.drawable.ripple_selector)
                    // A label is run through the translator; without one, the raw title is used.
                    setTitle(nc.label?.let { fragment.translator.translate(it) } ?: nc.title)
                    setOnClickListener(NavigationItemClickListener(fragment, nc))
                    if (nc.mainComponent is InboxComponent) {
                        tag = "badge"
                        // Only the inbox row gets a badge summary, filled from the fragment's
                        // current badge text.
                        setSummaryAsBadge(fragment.getBadgeText())
                    }
                    setIconCode(nc.icon)
                }
                fragment.getDynamicComponentsLayout()?.addView(itemView)
            }
        }
        // Runs after all rows are added, so the divider under the final row is hidden.
        fragment.getDynamicComponentsLayout()?.let { layout ->
            layout.hideLastDivider()
        }
    }
}
