/*
 * Shows one package's channels in a tabbed pager, with an action button that either opens a
 * sign-in bottom sheet or starts buying the selected plan. In onViewCreated, the fragment injects
 * dependencies, caches the language code and binds the views. It then starts collecting the view
 * model's channel and payment-state flows before reading the arguments, which triggers loading of
 * the channels. Emitted channels fill the pager or reveal the empty icon, while payment states
 * toggle the progress bar. The bottom sheet's result comes back through a fragment result listener
 * and routes to the login launcher or to the signup flow.
 */
package app.di.factories

import android.os.Bundle
import android.view.View
import androidx.core.view.isGone
import androidx.core.widget.ContentLoadingProgressBar
import androidx.fragment.app.Fragment
import androidx.fragment.app.setFragmentResultListener
import androidx.fragment.app.viewModels
import androidx.lifecycle.coroutineScope
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2
import app.actions.AnalyticsTracker
import app.actions.TrackingEvent
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.packages.PackageOfferTabModel
import app.norvator.tv.norvator.model.packages.PackagesModel
import app.norvator.tv.norvator.model.packages.ServicePlan
import app.norvator.tv.norvator.model.tvapi.ShortChannel
import app.norvator.tv.norvator.model.tvapi.provision.auth.AuthenticationFunction
import app.norvator.tv.norvator.tvapi.TopComponentToolbar
import app.base2.BackHandler
import app.di3.TranslationService
import app.auth.xml.firstForLanguage
import app.login.support.LoginActivityContract
import app.login.viewmodel.GenericActionsBottomSheet
import app.ui.AppComponentHolder
import app.ui.ViewModelFactoryProvider
import app.ui.startMoreActivity
import app.util.openSignup
import com.google.android.material.button.MaterialButton
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import kotlinx.coroutines.launch
import nl.wellaria.vlaanderen.R
import payment.PaymentManager
import tv.norvator.norvator_components.FontImageView
import java.lang.ref.WeakReference
import javax.inject.Inject

class PackageOfferFragment : Fragment(R.layout.fragment_tvapi_package_offer), BackHandler, TrackingEvent {

    @Inject
    lateinit var translator: TranslationService

    private val viewModel: SubscriptionViewModel by viewModels { ViewModelFactoryProvider() }

    private lateinit var toolbar: TopComponentToolbar
    private lateinit var tabLayout: TabLayout
    private lateinit var offerViewPager: ViewPager2
    private lateinit var actionButton: MaterialButton
    private lateinit var emptyIcon: FontImageView
    private lateinit var progressbar: ContentLoadingProgressBar
    private lateinit var langCode: String

    /**
     * The launcher is registered as a field initializer, so registration happens while the
     * fragment is being created, as the Activity Result API requires. A successful result opens
     * the more screen.
     */
    private val loginViaTvapi = registerForActivityResult(LoginActivityContract()) {
        onPermissionResult(it)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Injection must run before anything reads translator, which setupOfferPager uses once
        // channels arrive.
        ExApplication.component().inject(this)
        super.onViewCreated(view, savedInstanceState)

        // This must be set before readArguments, which uses it to pick the localized title and
        // button label.
        langCode = viewModel.languageCode

        bindViews(view)
        observeViewModel()
        readArguments()

        viewModel.initPayment(requireActivity().application)

        // Reacts to the action picked in the login actions bottom sheet
        setFragmentResultListener("logAction") { _, b ->
            val selectedAction = b.getSerializable("logActionResponse")

            // SIGNUP starts the provision flow and yields null, so only sign-in and register reach
            // the login launcher below.
            val authFunction = when (selectedAction) {
                GenericActionsBottomSheet.LogAction.SIGN_IN_TVAPI -> AuthenticationFunction.Login
                GenericActionsBottomSheet.LogAction.REGISTER -> AuthenticationFunction.Register
                GenericActionsBottomSheet.LogAction.SIGNUP -> {
                    loadProvision()
                    null
                }
                else -> null
            }

            // The tracking event is sent only when the tracker gives a name for the function, but
            // the launch happens either way.
            authFunction?.let { authFn ->
                createTracker().getAuthActionName(authFn)?.let {
                    createTracker().trackLoginMethodSelected(
                        it,
                        getEventName()
                    )
                }
                loginViaTvapi.launch(authFn)
            }
        }
    }

    private fun loadProvision() {
        lifecycleScope.launch {
            // The context is checked before fetchProvision suspends, and the captured ctx is then
            // used after the fetch.
            context?.let { ctx ->
                val provision = viewModel.fetchProvision()
                ctx.openSignup(provision)
            }
        }
    }

    private fun setupOfferPager(channels: List<ShortChannel>) {
        // There is a single tab, labelled with the translated "all channels" text, that holds
        // every channel.
        val offerTabList = listOf<PackageOfferTabModel>(
            PackageOfferTabModel(
                translator.translate("sg.ui.channels.all"),
                channels
            )
        )

        offerViewPager.adapter = PackageOffersAdapter(offerTabList)
        // Tab titles are taken by position from the same list the adapter was given, so the two
        // stay aligned.
        TabLayoutMediator(tabLayout, offerViewPager) { tab, position ->
            tab.text = offerTabList[position].tabName
        }.attach()
    }

    private fun observeViewModel() {
        val channelsFlow = viewModel.channels
        val progressFlow = viewModel.observePaymentState()

        // Each flow gets its own coroutine tied to the view lifecycle, and collection pauses
        // whenever the view is not resumed.
        viewLifecycleOwner.lifecycle.coroutineScope.launchWhenResumed {
            channelsFlow.collect { handleChannels(it) }
        }

        viewLifecycleOwner.lifecycle.coroutineScope.launchWhenResumed {
            progressFlow.collect { handlePurchaseState(it) }
        }
    }

    private fun handlePurchaseState(state: PaymentManager.PaymentState?) {
        // A Reset state shows the spinner. A Message state hides it and opens the more screen. Any
        // other state, including null, only hides it.
        when (state) {
            is PaymentManager.PaymentState.Reset -> progressbar.show()
            is PaymentManager.PaymentState.Message -> {
                progressbar.hide()
                startMoreActivity()
            }
            else -> progressbar.hide()
        }
    }

    private fun handleChannels(it: List<ShortChannel>?) {
        // A null or empty list only reveals the empty icon. Any other emission builds a new
        // adapter and tab mediator.
        if (it.isNullOrEmpty()) {
            emptyIcon.visibility = View.VISIBLE
        } else {
            setupOfferPager(it)
        }
    }

    private fun setToolbarTitle(packageName: String?) {
        toolbar.setupBackNavigation { view ->
            requireActivity().onBackPressed()
        }
        toolbar.setTitle(packageName)
    }

    private fun bindViews(view: View) {
        toolbar = view.findViewById(R.id.toolbar)!!
        tabLayout = view.findViewById(R.id.offer_tabs)!!
        offerViewPager = view.findViewById(R.id.offer_view_pager)!!
        actionButton = view.findViewById(R.id.action_button)!!
        emptyIcon = view.findViewById(R.id.empty_icon)!!
        progressbar = view.findViewById(R.id.progress_bar)!!

        // The spinner stays hidden until a Reset payment state arrives.
        progressbar.isGone = true
    }

    private fun onPermissionResult(success: Boolean) {
        if (success) startMoreActivity()
    }

    private fun startPurchase(selectedPlan: ServicePlan) =
        viewModel.purchasePlan(WeakReference(requireActivity()), selectedPlan)

    private fun createTracker(): AnalyticsTracker = AppComponentHolder.instance.getApiComponent()

    private fun readArguments() {
        // The safe casts yield null when the key is missing or holds another type.
        val selectedPlan: ServicePlan? =
            requireArguments().getSerializable("packageOffer") as? ServicePlan
        val packagesModel: PackagesModel? =
            requireArguments().getSerializable("packageData") as? PackagesModel

        // Without package data the fragment navigates back, but the rest of this method still
        // runs.
        if (packagesModel != null) {
            val packageName =
                packagesModel.packageData.packageName?.firstForLanguage(langCode)?.text
            setToolbarTitle(packageName)
            viewModel.loadOfferChannels(packagesModel)
        } else {
            requireActivity().onBackPressed()
        }

        val buttonText = selectedPlan?.actionLabel?.firstForLanguage(langCode)?.text
        actionButton.text = buttonText
        // The button is hidden when the plan is missing or has no label for the language, for
        // example when firstForLanguage finds nothing.
        actionButton.isGone = buttonText.isNullOrBlank()

        actionButton.setOnClickListener {
            // When isPurchaseAvailable returns true, the sign-in sheet is shown; its choice comes
            // back through the "logAction" listener set in onViewCreated.
            if (viewModel.isPurchaseAvailable()) {
                GenericActionsBottomSheet(
                    model = GenericActionsBottomSheet.Model.SignInModel
                ).show(
                    parentFragmentManager,
                    null
                )
            } else {
                // With no selected plan, the click does nothing.
                selectedPlan ?: return@setOnClickListener
                packagesModel?.packageData?.let { data ->
                    createTracker().trackPackageChanged(
                        packageId = data.packageId,
                        planId = selectedPlan.productID,
                        pageId = getEventName()
                    )
                }
                startPurchase(selectedPlan)
            }
        }
    }

    /**
     * This name is passed as the page id to the login-method and package-change tracking calls.
     */
    override fun getEventName(): String = "package_content"

    companion object
}
