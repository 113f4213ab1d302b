/*
 * Applies each emitted model to the register button. Visibility and text come from the model, and
 * a new LoginClickListener replaces the earlier click handler on every emission.
 */
package app.settings.ui

import androidx.core.view.isVisible
import app.di.ResourceIds
import app.norvator.tv.norvator.model.settings.SettingsButtonModel
import com.google.android.material.button.MaterialButton
import kotlinx.coroutines.flow.FlowCollector

class PurchaseButtonCollector(
    private val fragment: TvApiSettingsFragment
) : FlowCollector<SettingsButtonModel> {

    override suspend fun emit(value: SettingsButtonModel) {
        fragment.requireView().findViewById<MaterialButton>(ResourceIds.register_button)!!.run {
            isVisible = value.isVisible
            text = value.text
            setOnClickListener(LoginClickListener(fragment))
        }
    }
}
