package app.settings.ui

import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import app.di.ResourceIds
import app.norvator.tv.norvator.tvapi.settings.view.SettingsItemView
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

class VisibilityCollector(
    private val fragment: TvApiSettingsFragment
) : FlowCollector<Boolean> {

    override suspend fun emit(value: Boolean) {
        val view = fragment.requireView().findViewById<SettingsItemView>(ResourceIds.conditional_setting)!!

        view.isVisible = value
        // Title setting runs in a separate coroutine so emit does not wait for it, and it runs
        // even when the view is hidden
        fragment.lifecycleScope.launch {
            view.titleSetter(fragment)
        }
    }
}
