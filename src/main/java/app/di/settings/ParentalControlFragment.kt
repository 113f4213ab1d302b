package app.di.settings

import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.view.isVisible
import androidx.core.widget.ContentLoadingProgressBar
import androidx.fragment.app.createViewModelLazy
import app.base.BaseFragment
import app.base2.BackHandler
import app.norvator.tv.norvator.model.tvapi.SingleComponentType
import app.ui.FragmentProvider
import app.ui.ViewModelFactoryProvider2
import app.ui.ViewModelStoreProvider
import app.ui.observeLiveData
import nl.wellaria.vlaanderen.R
import norvaren.PinAction
import norvaren.PinContract
import norvaren.PinContractData
import norvaren.PinResult
import norvaren.PinResultData

class ParentalControlFragment : BaseFragment(), BackHandler {

    private val pcViewModel by createViewModelLazy(
        ParentalControlViewModel::class,
        ViewModelStoreProvider(FragmentProvider(this)),
        factoryProducer = ViewModelFactoryProvider2
    )

    override fun getLayoutResId(): Int = contentLayoutRes

    override fun getTitleText(): String = title

    override fun getEventName(): String = "parentalcontrol_page"

    private val title by lazy { translator.translate("sg.ui.account.parentalcontrol") }

    private val contentLayoutRes = R.layout.parental_control_activity
    /**
     * AndroidX requires result launchers to be registered before the fragment is created, so this
     * is done during field initialisation.
     */
    private val pinContract = registerForActivityResult(PinContract(), ::onPinResult)

    lateinit var parentalControlSwitch: SwitchCompat
    lateinit var changePinView: TextView
    lateinit var setValleNorView: TextView
    lateinit var progressbar: ContentLoadingProgressBar

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews(view)
        observeViewModel()
        setupListeners()
        // This runs after the observer is attached, so the loaded state reaches the switch and the
        // visibility of the PIN options.
        pcViewModel.refreshPcEnabled()
    }

    private fun bindViews(view: View) {
        parentalControlSwitch = view.findViewById(R.id.control_switch)
        changePinView = view.findViewById(R.id.change_pin)
        setValleNorView = view.findViewById(R.id.set_parental_guidance)
        progressbar = view.findViewById(R.id.progress_bar)

        bindTexts()
    }

    private fun bindTexts() {
        parentalControlSwitch.text = translator.translate("sg.ui.account.parentalcontrol")
        changePinView.text = translator.translate("sg.ui.parentalcontrol.pin.change")
        setValleNorView.text = translator.translate("sg.ui.vallenor.title")
    }

    private fun setupListeners() {
        bindSwitch()
        bindChangePin()
        bindGuidance()
    }

    private fun bindSwitch() {
        parentalControlSwitch.setOnCheckedChangeListener(::onSwitchChanged)
    }

    private fun bindChangePin() {
        changePinView.setOnClickListener(::onChangePinClicked)
    }

    private fun bindGuidance() {
        setValleNorView.setOnClickListener(::onGuidanceClicked)
    }

    private fun observeViewModel() {
        observeLiveData(pcViewModel.pcEnabled) {
            // Setting isChecked fires onSwitchChanged, which returns early because the view model
            // value already matches.
            parentalControlSwitch.isChecked = it
            changePinView.isVisible = it
            setValleNorView.isVisible = it
            showProgress(false)
        }
    }

    private fun onChangePinClicked(view: View) {
        analytics.trackAccessEvent("norvaren_page")
        pinContract.launch(PinContractData(PinAction.CHANGE) { result ->
            checkPin(result) { showProgress(false) }
        })
    }

    private fun onSwitchChanged(buttonView: CompoundButton, isChecked: Boolean) {
        // This also stops the re-entry caused by the revert below and by the observer, so the PIN
        // screen opens only for a real user toggle.
        if (pcViewModel.isPcEnabledNow() == isChecked) return
        showProgress(true)
        pinContract.launch(PinContractData(PinAction.VERIFY, withoutAnyConditions = true) { result ->
            checkPin(result) {
                setPcEnabled(isChecked)
            }
        })
        // The switch is flipped back until the PIN is verified; the final state arrives through
        // pcEnabled after setPcEnabled succeeds.
        buttonView.isChecked = !isChecked
    }

    private fun onGuidanceClicked(view: View) {
        pinContract.launch(PinContractData(pinAction = PinAction.VERIFY) { result ->
            checkPin(result) {
                analytics.trackAccessEvent("vallenor_page")
                openComponent(SingleComponentType.PARENTAL_GUIDANCE)
                showProgress(false)
            }
        })
    }

    /**
     * Any result other than a successful change or verification only hides the progress bar, so a
     * cancelled or failed PIN entry leaves the setting unchanged.
     */
    private fun checkPin(result: PinResult, doAfterCheck: () -> Unit) {
        when (result) {
            PinResult.SUCCESSFUL_CHANGE,
            PinResult.SUCCESSFUL_VERIFICATION -> doAfterCheck()
            else -> showProgress(false)
        }
    }

    /**
     * Runs the callback stored in the result data with the PIN outcome.
     */
    private fun onPinResult(resultData: PinResultData) {
        resultData.doOnResult(resultData.pinResult)
    }

    private fun showProgress(isLoading: Boolean) {
        progressbar.isVisible = isLoading
    }

    private fun setPcEnabled(enable: Boolean) {
        pcViewModel.setValleNorEnabled(enable)
    }
}
