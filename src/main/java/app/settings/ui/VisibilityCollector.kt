package app.settings.ui

import android.view.View
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import app.di.ResourceIds
import app.norvator.tv.norvator.tvapi.settings.view.SettingsItemView
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

/**
 * Shows or hides a settings row. Made with a view and a click handler it follows a URL flow; made
 * with the settings screen it follows the flag of the conditional (consent) setting.
 */
class VisibilityCollector private constructor(
    private val view: View?,
    private val onClick: ((String) -> Unit)?,
    private val fragment: TvApiSettingsFragment?,
) : FlowCollector<Any?> {

    constructor(view: View, onClick: (String) -> Unit) : this(view, onClick, null)

    constructor(fragment: TvApiSettingsFragment) : this(null, null, fragment)

    override suspend fun emit(value: Any?) {
        if (fragment != null) emitFlag(fragment, value as Boolean) else emitUrl(view!!, onClick!!, value as String?)
    }

    private fun emitUrl(view: View, onClick: (String) -> Unit, value: String?) {
        // Null hides the view; a non-null URL replaces the click listener, so clicks use the
        // latest URL.
        view.visibility = if (value != null) View.VISIBLE else View.GONE
        value?.let { url ->
            view.setOnClickListener { _: View -> onClick(url) }
        }
    }

    private fun emitFlag(fragment: TvApiSettingsFragment, value: Boolean) {
        val view = fragment.requireView().findViewById<SettingsItemView>(ResourceIds.conditional_setting)!!

        view.isVisible = value
        // Title setting runs in a separate coroutine so emit does not wait for it, and it runs
        // even when the view is hidden
        fragment.lifecycleScope.launch {
            view.titleSetter(fragment)
        }
    }
}

/** The conditional setting is the consent row: its title is the consent text. */
private suspend fun SettingsItemView.titleSetter(fragment: TvApiSettingsFragment) {
    setTitle(fragment.translator.translateAsync("sg.ui.consent", emptyList()))
}
