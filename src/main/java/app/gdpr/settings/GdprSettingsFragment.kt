/*
 * Shows one consent, chosen by the id passed in the fragment arguments, and lets the user change
 * it. The view model's setting is observed, and each emission rebinds the title, switch and
 * description, then reattaches the switch listeners. Plain toggles go straight to submitConsent.
 * When the setting has an opt-out confirmation label, a click shows a consent dialog first. The
 * messaging switch always snaps back to its stored value. The close button asks the host activity,
 * if it is a ConsentHandler, to clear consents.
 */
package app.gdpr.settings

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.lifecycleScope
import app.actions.TrackingEvent
import app.di.ResourceIds
import app.ui.ConsentEvent
import app.ui.DataAccessImpl
import app.ui.FragmentProvider
import app.ui.ViewModelFactoryProvider2
import app.ui.ViewModelStoreProvider
import app.ui.startup.ConsentHandler
import app.util.openNotificationSettings
import com.google.android.material.switchmaterial.SwitchMaterial
import kotlinx.coroutines.launch
import nl.wellaria.vlaanderen.R
import tv.norvator.norvator_components.FontImageView

/**
 * Configure consent fragment
 * Arguments:
 * * [kConsentId] - string - id of the target consent
 */
class GdprSettingsFragment : Fragment(R.layout.fragment_gdpr_configure_setting), TrackingEvent {

    companion object {
        private const val kConsentId = "consentId"
        /**
         * Puts the id under kConsentId, which onViewCreated reads back from the arguments.
         */
        fun newInstance(consentId: String) = GdprSettingsFragment().apply {
            arguments = bundleOf(
                kConsentId to consentId
            )
        }
    }

    private var dialogDisposable: io.reactivex.disposables.Disposable? = null
    private val viewModel: GdprSettingViewModel by createViewModelLazy(
        GdprSettingViewModel::class,
        ViewModelStoreProvider(FragmentProvider(this)),
        factoryProducer = ViewModelFactoryProvider2
    )
    /**
     * Null when the host context does not implement ConsentHandler, and then the close button does
     * nothing.
     */
    private var navigator: ConsentHandler? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        navigator = context as? ConsentHandler
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDetach() {
        super.onDetach()
        navigator = null
        dialogDisposable?.dispose()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<FontImageView>(ResourceIds.closeButton)!!.setOnClickListener { onCloseClick(it) }

        // Tied to viewLifecycleOwner, so bindState only runs while the view exists.
        viewModel.setting.observe(viewLifecycleOwner) { bindState(it) }
        // getString gives null if the argument is missing.
        viewModel.consentId = requireArguments().getString(kConsentId)
    }

    /**
     * Returns the name of the event
     */
    override fun getEventName(): String = ""

    private fun onCloseClick(view: View) {
        navigator?.clearConsents()
    }

    private fun bindState(model: GdprSettingModel) {
        requireView().findViewById<AppCompatTextView>(ResourceIds.settingTitle)!!.text = model.name

        requireView().findViewById<SwitchMaterial>(ResourceIds.settingSwitch)!!.text = model.name
        // The listener is cleared before isChecked is set, so showing the stored value does not
        // fire onToggleChanged and submit it again.
        requireView().findViewById<SwitchMaterial>(ResourceIds.settingSwitch)!!.setOnCheckedChangeListener(null)
        requireView().findViewById<SwitchMaterial>(ResourceIds.settingSwitch)!!.isChecked = model.isAllowed
        // Only the "messaging" setting and opt-in settings are enabled; all others are shown
        // read-only.
        requireView().findViewById<SwitchMaterial>(ResourceIds.settingSwitch)!!.isEnabled = model.id == "messaging" || model.optIn

        requireView().findViewById<TextView>(ResourceIds.settingDescription)!!.text = model.description
        bindListeners(model)
    }

    private fun bindListeners(model: GdprSettingModel) {
        // The click listener is attached only when there is a confirmation label, so only those
        // settings go through confirmOptOut.
        model.optOutConfirmLabel?.let { label ->
            requireView().findViewById<SwitchMaterial>(ResourceIds.settingSwitch)!!
                    .setOnClickListener { view -> confirmOptOut(model, label, view) }
        }

        // Attached after isChecked is set, so only later user changes reach onToggleChanged.
        requireView().findViewById<SwitchMaterial>(ResourceIds.settingSwitch)!!.setOnCheckedChangeListener { buttonView, isChecked ->
            onToggleChanged(model, buttonView, isChecked)
        }
    }

    private fun confirmOptOut(model: GdprSettingModel, descriptionKey: String, view: View) {
        // The dialog suspends the coroutine until the user answers, and the launch is cancelled
        // with the fragment's lifecycle.
        lifecycleScope.launch {
            val consent = DataAccessImpl.showConsentWithData(
                    requireActivity(),
                    model.name,
                    DataAccessImpl.buildConsentData(descriptionKey)
            )
            // AllowEvent submits true; any other answer submits false. The notification settings
            // screen opens either way.
            val value = consent == ConsentEvent.AllowEvent
            // As in onToggleChanged, the switch stays disabled until the saved consent is bound
            // again, so a second toggle cannot submit while this one is pending.
            view.isEnabled = false
            viewModel.submitConsent(value)

            requireContext().openNotificationSettings()
        }
    }

    private fun onToggleChanged(model: GdprSettingModel, buttonView: CompoundButton, isChecked: Boolean) {
        if (model.id == "messaging") {
            // Reverts the user's change. The nested callback this causes sets the same value, so
            // CompoundButton does not call the listener again.
            buttonView.isChecked = model.isAllowed
        } else if (buttonView.isEnabled && model.optOutConfirmLabel == null) {
            buttonView.isEnabled = false
            viewModel.submitConsent(isChecked)
        }
    }
}
