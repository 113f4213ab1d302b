/*
 * Shows a developer information screen where labels and the version text come from translations
 * and the injected version provider, while the publisher, head office, service provider and
 * environment values come from DeveloperInformationViewModel. onViewCreated injects dependencies,
 * wires the click listeners, then fills the details and the texts. Tapping the developer label
 * several times opens an easter egg dialog that leads to the developer actions dialog. The
 * licences button logs the visit through the view model before opening a bundled HTML page.
 */
package app.config2

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import app.base.BaseFragment
import app.base2.BackHandler
import app.settings.ui.VersionInfo
import app.norvator.tv.norvator.ExApplication
import injection.TvBaseActivity
import app.norvator.tv.norvator.webpage.WebPageActivity
import app.ui.DataAccessImpl
import app.ui.imageoverlay.setTextOrHide
import androidx.fragment.app.viewModels
import app.ui.ViewModelFactoryProvider
import com.google.android.material.button.MaterialButton
import javax.inject.Inject
import nl.wellaria.vlaanderen.R

class DeveloperInformationFragment : BaseFragment(), BackHandler {
    companion object {
        /**
         * Number of taps counted before the dialog opens. The counter starts at 0, so the fifth
         * tap is the one that finds the count equal to this value.
         */
        private const val CLICKS_MIN = 4
    }

    override fun isToolbarVisible() = super<BackHandler>.isToolbarVisible()
    override fun getEventName() = "developerinformation_page"
    /**
     * Translated once, on first access, and reused for the toolbar title; getTitleText falls back
     * to an empty string when the translation is null.
     */
    private val title by lazy { DataAccessImpl.getTranslations().translate("sg.ui.settings.developer_details") }
    override fun getTitleText() = title.orEmpty()
    override fun getLayoutResId() = R.layout.published_developer_information

    private val viewModel by viewModels<DeveloperInformationViewModel> { ViewModelFactoryProvider() }

    /**
     * Holds the last remaining-taps toast so that the next tap can cancel it before showing
     * another.
     */
    private var countToast : Toast? = null

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // The toolbar home button pops this fragment off the parent back stack instead of
            // passing the event on.
            parentFragmentManager.popBackStack()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Injection must run before bindTexts, which reads the lateinit buildInfoProvider; reading
        // it uninitialized would throw.
        ExApplication.getComponent().inject(this)

        super.onViewCreated(view, savedInstanceState)
        bindClickListeners()
        bindDetails()
        bindTexts()
    }

    @Inject
    lateinit var buildInfoProvider: VersionInfo

    private fun bindTexts() = with(requireView()) {

        findViewById<TextView>(R.id.textVersion)!!.text=buildInfoProvider.getFullVersionName()
        findViewById<TextView>(R.id.textPublisherLabel)!!.text = translator.translate("sg.ui.about.publisher.label")
        findViewById<TextView>(R.id.textHeadOfficeLabel)!!.text = translator.translate("sg.ui.about.head_office.label")
        findViewById<TextView>(R.id.textServiceProviderLabel)!!.text =
            translator.translate("sg.ui.about.service_provider.label")
        findViewById<TextView>(R.id.textDeveloperLabel)!!.text = translator.translate("sg.ui.about.developer.label")
        findViewById<TextView>(R.id.textBrandLabel)!!.text = translator.translate("sg.ui.about.sg.label")

        findViewById<TextView>(R.id.textPlayServicesSupport)!!.apply {
            text = translator.translate("sg.ui.device.play_services.support")
            // The Play Services notice is hidden when Play Services are available, so it only
            // shows on devices without them.
            isGone = isPlayServicesAvailable
        }
        findViewById<TextView>(R.id.textServiceDeliveryLabel)!!.text = translator.translate("sg.ui.about.service_delivery.label")
        findViewById<TextView>(R.id.textPlatformLabel)!!.text = translator.translate("sg.ui.about.norvator.label")
        val environmentLabel = findViewById<TextView>(R.id.textEnvironment)!!
        val environmentRow = findViewById<TextView>(R.id.textEnvironmentContent)!!

        environmentLabel.text = translator.translate("sg.ui.about.environment.label")
        environmentRow.setTextOrHide(viewModel.getEnvironment())
        // The label copies the row's visibility after setTextOrHide, so the label and its value
        // appear or disappear together.
        environmentLabel.isVisible = environmentRow.isVisible

        findViewById<MaterialButton>(R.id.buttonLicences)!!.text  = translator.translate("sg.ui.about.licences.label")
    }

    // Repeated taps on the developer label count down and then open the developer actions dialog.
    private fun handleDeveloperClick(){
        // Cancels any countdown toast still on screen so that toasts don't queue up.
        countToast?.apply { cancel() }

        when(devClicksCount){
            CLICKS_MIN -> {
                // The dialog is launched only once the fragment is resumed, while the counter is
                // reset right away so that the tap sequence starts over.
                lifecycleScope.launchWhenResumed {
                    DataAccessImpl.showEasterEggDialog(requireActivity()) {
                        DevActionsDialog.createDevActionsDialog(
                            requireActivity() as TvBaseActivity
                        ).show()
                    }
                }
                devClicksCount = 0 }
            else -> {
                val left = CLICKS_MIN - devClicksCount
                // Trace from zero: taps one and two give left 4 and 3 and show no toast, taps
                // three and four show Left 2 and Left 1, and tap five opens the dialog.
                if (left < 3) {
                    countToast = Toast.makeText(requireContext(), "Left $left", Toast.LENGTH_SHORT).apply { show() }
                }
                devClicksCount++
            }
        }
    }

    /**
     * The count lives only as long as this fragment instance and is not written to the saved state
     * Bundle.
     */
    private var devClicksCount = 0


    private fun bindDetails() = with(requireView()) {
        findViewById<TextView>(R.id.textPublisherContent)!!.text = viewModel.getEditorContent()
        findViewById<TextView>(R.id.textHeadOfficeContent)!!.text = viewModel.getHeadOfficeContent()
        findViewById<TextView>(R.id.textServiceProviderContent)!!.text = viewModel.getHspContent()
    }

    private fun bindClickListeners() = with(requireView()) {
        findViewById<TextView>(R.id.textDeveloperLabel)!!.setOnClickListener { handleDeveloperClick() }
        findViewById<MaterialButton>(R.id.buttonLicences)!!.setOnClickListener { openLicenses() }
    }

    private fun openLicenses() {
        // The analytics event is sent before the licences page is launched.
        viewModel.openOpenSourceLibs()
        requireContext().let { context -> WebPageActivity.start(context, "file:///android_asset/licenses.html") }
    }
}
