/*
 * Shows the service plans of one package, passed in the fragment arguments, as a vertical list and
 * routes each plan action to a detail screen, a purchase, a legal web page or a login flow.
 * onViewCreated sets things up in a fixed order: inject, read the language code, bind views, load
 * plans and start collectors, start payment, then listen for the sign-in sheet's result. Two flows
 * are collected while the view is resumed: plans rebuild the adapter, and payment states drive the
 * progress bar and the jump to settings. A choice made in the sign-in sheet comes back as the
 * "logAction" fragment result and becomes either a login or register launch or a signup with
 * provisioning.
 */
package app.packages.ui2

import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.core.widget.ContentLoadingProgressBar
import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import androidx.fragment.app.setFragmentResultListener
import androidx.lifecycle.coroutineScope
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.actions.AnalyticsTracker
import app.actions.TrackingEvent
import app.base2.BackHandler
import app.base2.ComponentNavigator
import app.zenvoto.ZenvotoHelper
import app.login.support.LoginActivityContract
import app.login.viewmodel.GenericActionsBottomSheet
import payment.PaymentManager
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.packages.PackagesModel
import app.norvator.tv.norvator.model.packages.ServicePlan
import app.norvator.tv.norvator.model.tvapi.SingleComponentType
import app.norvator.tv.norvator.model.tvapi.components.FullscreenComponent
import app.norvator.tv.norvator.model.tvapi.provision.auth.AuthenticationFunction
import app.norvator.tv.norvator.tvapi.TopComponentToolbar
import app.ui.AppComponentHolder
import app.ui.ViewModelFactoryProvider2
import app.ui.goToSettings
import app.ui.membericon.DividerItemDecoration2
import app.util.openSignup
import app.util.openWebPage
import java.lang.ref.WeakReference
import javax.inject.Inject
import kotlinx.coroutines.launch
import nl.wellaria.vlaanderen.R

class PackageSelectionFragment : Fragment(R.layout.fragment_tvapi_package), BackHandler, TrackingEvent {

    // The view model is scoped to this fragment and built by the app's own factory
    private val viewModel: PackagesViewModel by createViewModelLazy(
        PackagesViewModel::class,
        { viewModelStore },
        factoryProducer = ViewModelFactoryProvider2
    )

    /**
     * Replaced with a new adapter on every plans emission; onPlanSelected reaches the current one
     * through this field.
     */
    private var packageDetailsAdapter: PackagesAdapter? = null
    private lateinit var plansRecyclerView: RecyclerView
    private lateinit var progressbar: ContentLoadingProgressBar

    /**
     * Set in onViewCreated before loadPackageData, because setupPlans reads it when plans arrive.
     */
    private lateinit var langCode: String

    @Inject
    lateinit var zenvotoHelper: ZenvotoHelper

    /**
     * Registered as a property initializer, since the Activity Result API needs registration
     * before the fragment is started; a false result is ignored.
     */
    private val loginViaTvapi =
        registerForActivityResult(LoginActivityContract()) { isLoginSuccess ->
            if (isLoginSuccess) {
                goToSettings()
            }
        }

    companion object
    private val tracker get() = AppComponentHolder.getApiComponent()

    private fun loadPackageData() {
        // A missing argument or one of another type leaves the screen by back press, and no
        // collectors are started.
        val packageData = requireArguments().getSerializable("packageData") as? PackagesModel
        if (packageData == null) {
            requireActivity().onBackPressed()
        } else {
            viewModel.loadPlans(packageData)
            observeState(packageData)
        }
    }

    private fun startProvisioning() {
        lifecycleScope.launch {
            // The context is checked before fetching, so a detached fragment fetches nothing.
            context?.let { context ->
                val provision = viewModel.fetchProvision()
                context.openSignup(provision)
            }
        }
    }

    private fun observeState(packageDetail: PackagesModel) {
        // Scoped to the view lifecycle, so collection pauses while not resumed and is cancelled
        // when the view is destroyed.
        viewLifecycleOwner.lifecycle.coroutineScope.launchWhenResumed {
            viewModel.plans.collect { plans ->
                setupPlans(packageDetail, plans)
            }
        }
        viewLifecycleOwner.lifecycle.coroutineScope.launchWhenResumed {
            viewModel.observePaymentState().collect {
                // Reset shows the progress bar, Message hides it and moves to settings, and any
                // other state only hides it.
                when (it) {
                    is PaymentManager.PaymentState.Reset -> {
                        progressbar.show()
                    }
                    is PaymentManager.PaymentState.Message -> {
                        progressbar.hide()
                        goToSettings()
                    }
                    else -> {
                        progressbar.hide()
                    }
                }
            }
        }
    }

    /**
     * Runs on every plans emission, building a fresh callback and adapter that both capture this
     * plans list.
     */
    private fun setupPlans(packageDetail: PackagesModel, plans: List<ServicePlan>) {
        val callback = object : PackagesAdapter.Callback {
            override fun onDetailsClick(selectedPlan: ServicePlan) {
                tracker.trackPackagePurchased(packageDetail.packageData.packageId)
                openPackageOffer(packageDetail, selectedPlan)
            }

            override fun onPurchaseClick(selectedPlan: ServicePlan) {
                tracker.trackPackageChanged(packageDetail.packageData.packageId, selectedPlan.productID, eventName)
                startPurchase(selectedPlan)
            }

            override fun onPlanSelected(plan: ServicePlan) {
                tracker.trackPackageSelected(packageDetail.packageData.packageId, plan.productID)
                // indexOf finds the plan by equality in the captured list; a plan not in it yields
                // -1.
                packageDetailsAdapter?.selectPlan(plans.indexOf(plan))
            }

            override fun onLinkClick(purchaseUrl: PlanViewHolder.LinkType) {
                logLegalClick(purchaseUrl)
                openLegalPage(purchaseUrl)
            }
        }
        // Terms and privacy acceptance are read once here, so later changes show only after the
        // next emission.
        packageDetailsAdapter = PackagesAdapter(
            plans,
            packageDetail.packageData,
            langCode,
            viewModel.translator,
            viewModel.preferredLocale.value,
            callback,
            viewModel.hasAcceptedTerms(),
            viewModel.hasAcceptedPrivacy()
        )

        with(plansRecyclerView) {
            adapter = packageDetailsAdapter
            // A new layout manager is set on each rebuild.
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            // The divider is added once per view, and only if the drawable resolves.
            if (itemDecorationCount == 0) ContextCompat.getDrawable(context, R.drawable.divider_horizontal)?.let {
                val dividerItemDecoration =
                    DividerItemDecoration2(it)
                dividerItemDecoration.setWithoutOneBeforeLastAndAfterFirst(true)
                addItemDecoration(dividerItemDecoration)
            }
            visibility = View.VISIBLE
        }
    }

    private fun bindViews(view: View) {
        // The non-null assertions throw at once if the layout lacks any of these ids.
        plansRecyclerView = view.findViewById<RecyclerView>(R.id.plans_recycler_view)!!
        progressbar = view.findViewById<ContentLoadingProgressBar>(R.id.progress_bar)!!
        // Stays hidden until a Reset payment state shows it.
        progressbar.visibility = View.GONE
        view.findViewById<TopComponentToolbar>(R.id.toolbar)!!.setBackAction("e953") {
            requireActivity().onBackPressed()
        }
    }

    private fun openPackageOffer(packageDetail: PackagesModel, selectedPlan: ServicePlan) {
        // The target component is named by the enum constant's name.
        val component = FullscreenComponent(SingleComponentType.PACKAGE_OFFER.name)
        // The detail screen gets both the package and the chosen plan under these keys.
        val bundle = bundleOf(
            "packageData" to packageDetail,
            "packageOffer" to selectedPlan
        )
        // Shown through the parent fragment manager, i.e. the container that hosts this fragment.
        with(ComponentNavigator) { parentFragmentManager.showFullscreenComponent(component, bundle) }
    }

    private fun openLegalPage(purchaseUrl: PlanViewHolder.LinkType) {
        lifecycleScope.launch {
            // Covers both link types; a null result opens nothing, and the page title is the
            // translated text of the link's key.
            val url = when (purchaseUrl) {
                PlanViewHolder.LinkType.TERMS -> viewModel.fetchTermsText()
                PlanViewHolder.LinkType.PRIVACY -> viewModel.fetchPrivacyText()
            }
            if (url != null) {
                requireActivity().openWebPage(viewModel.translator.translateFormatted(purchaseUrl.key), url)
            }
        }
    }

    private fun startPurchase(selectedPlan: ServicePlan) {
        // When this returns true a sign-in sheet is shown instead of buying; its choice returns
        // through the "logAction" listener set in onViewCreated.
        if (viewModel.isPaymentEnabled()) {
            GenericActionsBottomSheet(GenericActionsBottomSheet.Model.SignInModel).show(parentFragmentManager, null)
        } else {
            // The view model receives the activity only through a WeakReference.
            viewModel.purchasePlan(WeakReference(requireActivity()), selectedPlan)
        }
    }

    private fun logLegalClick(purchaseUrl: PlanViewHolder.LinkType) {
        // Any link other than TERMS is logged as POLICY.
        val webPageType = if (purchaseUrl == PlanViewHolder.LinkType.TERMS)
            AnalyticsTracker.WebPageType.TERMS else AnalyticsTracker.WebPageType.POLICY
        // Both trackers get the same page type and event name.
        zenvotoHelper.trackPage(webPageType, eventName)
        tracker.trackWebPageOpened(webPageType, eventName)
    }

    /**
     * The JVM name is changed because the default getter name would clash with the getEventName
     * override below.
     */
    @get:JvmName("eventNameValue")
    val eventName: String
        get() = "package_selection"

    override fun getEventName(): String = eventName

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Injection must run before anything reads zenvotoHelper. logLegalClick uses it from
        // adapter link clicks, and the adapter is created later in this method.
        ExApplication.appComponent().inject(this)
        super.onViewCreated(view, savedInstanceState)
        langCode = viewModel.getLanguageCode()
        bindViews(view)
        loadPackageData()
        // Runs after loadPackageData, so the payment-state collector is already registered, though
        // it only collects once resumed.
        viewModel.launchPayment(requireActivity())

        // Uses the parent fragment manager, the same one the sign-in sheet is shown on, so its
        // "logAction" result arrives here.
        setFragmentResultListener("logAction") { _, bundle ->
            bundle.getSerializable("logActionResponse")?.let { logActionResponse ->
                val authenticationType = when (logActionResponse) {
                    GenericActionsBottomSheet.LogAction.SIGN_IN_TVAPI -> AuthenticationFunction.Login
                    // Signup goes to provisioning and yields null, so no login activity is
                    // launched for it.
                    GenericActionsBottomSheet.LogAction.SIGNUP -> {
                        startProvisioning()
                        null
                    }
                    GenericActionsBottomSheet.LogAction.REGISTER -> AuthenticationFunction.Register
                    else -> null
                }

                // If no action name is found, tracking is skipped but the login activity is still
                // launched.
                authenticationType?.let { authFunction ->
                    tracker.getAuthActionName(authFunction)?.let { tracker.trackLoginMethodSelected(it, eventName) }
                    loginViaTvapi.launch(authFunction)
                }
            }
        }
    }
}
