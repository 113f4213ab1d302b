/*
 * Applies each emitted button model to the fragment's view. The buttons layout and the login
 * button are shown or hidden together from the model's flag. The button also takes the model's
 * text and a click listener that requests login.
 */
package app.settings.ui

import android.widget.LinearLayout
import androidx.core.view.isGone
import androidx.core.view.isVisible
import app.di.ResourceIds
import app.norvator.tv.norvator.model.settings.SettingsButtonModel
import com.google.android.material.button.MaterialButton
import kotlinx.coroutines.flow.FlowCollector

class ButtonModelCollector(
    private val fragment: TvApiSettingsFragment
) : FlowCollector<SettingsButtonModel> {

    override suspend fun emit(value: SettingsButtonModel) {
        // requireView throws if the fragment has no view, so emissions must arrive only while its
        // view exists.
        val layout: LinearLayout = fragment.requireView().findViewById(ResourceIds.buttons_layout)!!
        layout.isVisible = value.isVisible

        fragment.requireView().findViewById<MaterialButton>(ResourceIds.login_button)!!.run {
            isGone = !value.isVisible
            text = value.text
            setOnClickListener(ButtonClickListener(fragment))
        }
    }
}
