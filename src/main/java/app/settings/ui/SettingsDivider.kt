package app.settings.ui

import android.view.View
import android.widget.LinearLayout
import androidx.core.view.children
import app.norvator.tv.norvator.tvapi.settings.view.SettingsItemView

// Hides the divider of the last visible settings item in this layout.
fun LinearLayout.hideLastDivider() {
    // Invisible or gone items and other child views are skipped; if none remain, nothing changes.
    children.filter { it.visibility == View.VISIBLE && it is SettingsItemView }
        .map { it as SettingsItemView }
        .lastOrNull()?.apply { setDividerVisible(false) }
}
