/*
 * Builds the settings screen of a SettingsComponent by wiring the view model's flows to its rows,
 * package carousel, members strip and user header. Every collector runs in the view lifecycle
 * scope, so it stops when the view is destroyed and starts again on the next onViewCreated. Taps
 * do one of four things: push a fullscreen component through ComponentNavigator on the parent
 * fragment manager, start an activity, open a web page with a translated title, or replace the
 * container with an account page. Fragment results from the account page and the language dialog
 * lead into log-out and a language change. The public getters and on…Click methods give the helper
 * classes, which receive this fragment, access to its view model, dialog, badge text and
 * navigation.
 */
package app.settings.ui

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResultListener
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import nl.wellaria.vlaanderen.R
import app.norvator.tv.norvator.tvapi.settings.view.SettingsItemView
import app.layout.SpacingItemDecoration
import app.showcase.CollectionBadges
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import app.auth.xml.tagCurrentPackages
import app.translation.LanguageDialogFragment
import app.packages.ui.PackagesAdapter
import app.util.space
import app.util.getSpaceDouble
import app.util.isPhone
import app.base2.ComponentFragment
import app.base2.ComponentNavigator
import app.di.ResourceIds
import app.di3.PermissionChecker
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.members.MemberAdapterModel
import app.norvator.tv.norvator.model.packages.PackagesModel
import app.norvator.tv.norvator.model.tvapi.SingleComponentType
import app.norvator.tv.norvator.model.tvapi.components.FullscreenComponent
import app.norvator.tv.norvator.model.tvapi.components.NavigationComponent
import app.norvator.tv.norvator.model.tvapi.components.SettingsComponent
import app.norvator.tv.norvator.model.tvapi.provision.auth.AuthenticationFunction
import app.norvator.tv.norvator.model.user.UserModel
import account.AccountFragment
import account.AccountFragment2
import app.norvator.tv.norvator.tvapi_login.TvApiLoginActivity.Companion.start
import app.norvator.tv.norvator.webpage.WebPageActivity
import app.member.ui.MemberAdapter
import app.member.ui.MembersActivityContract
import app.norvator.tv.norvator.model.tvapi.Member
import androidx.fragment.app.setFragmentResultListener
import com.google.android.material.snackbar.Snackbar
import javax.inject.Inject
import android.content.Intent
import app.norvator.tv.norvator.model.tvapi.ComponentLocation
import app.norvator.tv.norvator.settings.usabilla_forms.UsabillaFormActivity
import app.norvator.tv.norvator.introduction.IntroductionActivity
import app.norvator.tv.norvator.login.qr.QRScanningActivity

class TvApiSettingsFragment : ComponentFragment<SettingsComponent>() {
    /**
     * Scoped to the fragment, not its view, so the same view model survives view recreation while
     * its flows are collected again each time.
     */
    private val viewModel: ProfileViewModel by viewModels { ExApplication.viewModelFactory() }
    /**
     * Null until packageList first emits; a language change before then is dropped by the safe
     * call in the language collector.
     */
    private var packagesAdapter: PackagesAdapter? = null

    @Inject
    lateinit var permissionManager: PermissionChecker

    /**
     * Only reachable through getProgressDialog and setProgressDialog; this class never creates or
     * shows it.
     */
    private var loadingDialog: Dialog? = null
    /**
     * Last formatted badge string, kept so getBadgeText can hand it out after updateBadgesAsync
     * has run.
     */
    private var badgeText: String? = null

    private val packagesClickListener = object : PackagesAdapter.OnPackageClickListener {
        override fun onPackageClick(packageModel: PackagesModel) {
            parentFragmentManager.apply {
                // run brings ComponentNavigator's extension into scope, and its receiver is the
                // parentFragmentManager from apply; the tapped package travels under the key
                // "packageData".
                ComponentNavigator.run { showFullscreenComponent(FullscreenComponent(SingleComponentType.PACKAGE_LIST.name), bundleOf("packageData" to packageModel)) }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_tvapi_settings, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Called inside onViewCreated because collectViewModel uses requireView and the view
        // lifecycle scope, both of which exist only from this point on.
        collectViewModel()
        bindSettingRows(view)
        // The account page's log-out comes back as this result.
        setFragmentResultListener("logoutAction") { _, _ -> logOut() }
        val context = view.context

        viewModel.notification
            .onEach { Snackbar.make(requireView(), it, Snackbar.LENGTH_LONG).show() }
            .launchIn(viewLifecycleOwner.lifecycleScope)

        viewModel.getBadgeEvent()
            .onEach { updateBadgesAsync(it) }
            .launchIn(viewLifecycleOwner.lifecycleScope)

        viewModel.consentEnabled()
            .onEach {
                // The row shows only when the stored consent-flow flag and the emitted value are
                // both true; for example, a flag of true with an emission of false hides it.
                view.findViewById<SettingsItemView>(R.id.introduction_page)!!.isVisible =
                    sharedPrefs.isConsentFlowEnabled() && it
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)

        val consentItem = view.findViewById<SettingsItemView>(R.id.introduction_page)!!
        viewLifecycleOwner.lifecycleScope.launch {
            // The translated title is set once the suspended lookup returns, with an empty
            // argument list.
            consentItem.setTitle(translator.translateAsync("sg.ui.consent", emptyList()))
        }

        // The language dialog answers with the chosen code; the view model reloads the session in it.
        setFragmentResultListener("select_lang") { _, result ->
            result.getString("result_chosen_lang")?.let { viewModel.changeLanguage(it) }
        }

        viewModel.packageList
            .onEach { (packages, language) ->
                val assetLabelsRules = viewModel.getAssetLabelsRules()
                // The label rules are fetched at this moment, so the current-package tags reflect
                // the rules at the time of the emission.
                packagesAdapter = PackagesAdapter(packages.tagCurrentPackages(assetLabelsRules), language, packagesClickListener)
                view.findViewById<RecyclerView>(R.id.packages_list)!!.apply {
                    adapter = packagesAdapter
                    layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                    val itemDecoration = SpacingItemDecoration(
                        left = if (context.isPhone()) context.getSpaceDouble() else 0,
                        bottom = context.space(),
                    )
                    setHasFixedSize(true)
                    // Drop decorations added by earlier emissions before adding the new one
                    while (itemDecorationCount > 0) {
                        removeItemDecorationAt(0)
                    }
                    addItemDecoration(itemDecoration)
                    // The list becomes visible only after the first emission has filled it.
                    visibility = View.VISIBLE
                }
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)

        viewModel.language
            .onEach { languageCode ->
                val assetLabelsRules = viewModel.getAssetLabelsRules()
                packagesAdapter?.updateLanguage(languageCode, assetLabelsRules)
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)
    }

    private suspend fun updateBadgesAsync(count: Int) {
        // Returns early when the view is gone; the view is looked up again after the suspension
        // below, because it may have been destroyed while the code waited.
        val context = view?.context ?: return
        // first() suspends until the flow emits, and that single value chooses between the two
        // string templates; both receive the count and 1 as format arguments.
        val badgeText = if (viewModel.firebaseEnabled().first()) {
            context.getString(R.string.sg_device_budge, count, 1)
        } else {
            context.getString(R.string.sg_device_budge_no_fa, count, 1)
        }
        // Stored before the row lookup, so the text is still kept when no row tagged "badge"
        // exists yet.
        this.badgeText = badgeText
        // The count goes to the inbox's row, tagged "badge" by NavigationItemsCollector (which gives it the count of when it was made).
        view?.findViewWithTag<SettingsItemView>("badge")?.setSummaryAsBadge(badgeText)
    }

    /** Starts every collector of the screen; each runs while the view exists. */
    private fun collectViewModel() {
        // Each job launched on this scope is cancelled when the view is destroyed.
        val scope = viewLifecycleOwner.lifecycleScope
        // Starts the load whose result arrives on packageList, which onViewCreated collects.
        viewModel.loadPackages()
        scope.launch { viewModel.newTranslationsEvent.collect(SettingsTitleCollector<String>(this@TvApiSettingsFragment)) }
        scope.launch { collectButtonModelFlow(viewModel.logInButtonModel) }
        scope.launch { collectPurchaseButtonFlow(viewModel.registerButtonModel) }
        scope.launch { collectLanguageFlow(viewModel.languagesModel) }
        scope.launch { collectVisibilityFlow(viewModel.consentEnabled()) }
        scope.launch { collectUnitFlow(viewModel.goToHomePage) }
        scope.launch { LoadingDialogJob(viewModel.showProgress, this@TvApiSettingsFragment) }
        scope.launch { MemberModelJob(viewModel.memberAdapterModel, this@TvApiSettingsFragment) }
        scope.launch { UserModelJob(viewModel.userModel, this@TvApiSettingsFragment) }
        // Each row is looked up when its job is launched, so it must exist in the layout or !!
        // throws; each job gets the URL flow, the row and a handler that carries this fragment.
        scope.launch { VisibilityJob(viewModel.privacyPolicyUrl(), requireView().findViewById(ResourceIds.privacyPolicyItem)!!, PrivacyPolicyClickHandler(this@TvApiSettingsFragment)) }
        scope.launch { VisibilityJob(viewModel.termsUrl(), requireView().findViewById(ResourceIds.termsItem)!!, TermsConditionClickHandler(this@TvApiSettingsFragment)) }
        scope.launch { VisibilityJob(viewModel.selfCareUrl(), requireView().findViewById(ResourceIds.faqItem)!!, SelfCareClickHandler(this@TvApiSettingsFragment)) }
        scope.launch { VisibilityJob(viewModel.supportUrl(), requireView().findViewById(ResourceIds.supportItem)!!, SupportClickReference(this@TvApiSettingsFragment)) }
        scope.launch { VisibilityJob(viewModel.aboutUrl(), requireView().findViewById(ResourceIds.aboutItem)!!, AboutClickReference(this@TvApiSettingsFragment)) }
        // getCurrentNavigationComponent is only called behind this check.
        if (hasCurrentNavigationComponent()) {
            // Only the top components located in the middle become navigation items.
            val items = getCurrentNavigationComponent().topComponents.filter { it.location == ComponentLocation.MIDDLE }
            scope.launch { NavigationItemsJob(viewModel.newTranslationsEvent, this@TvApiSettingsFragment, items) }
        }
    }

    /** The fixed rows open their settings screens; a row whose screen the app lacks stays inert. */
    private fun bindSettingRows(view: View) {
        val screens = mapOf(
            ResourceIds.parentalControlItem to SingleComponentType.PARENTAL_CONTROL,
            ResourceIds.connectedDevicesItem to SingleComponentType.LOGGED_DEVICES,
            ResourceIds.mobileDataItem to SingleComponentType.MOBILE_DATA,
            ResourceIds.storageItem to SingleComponentType.STORAGE,
            ResourceIds.downloadsItem to SingleComponentType.DOWNLOAD_QUALITY,
            ResourceIds.developerDetailsItem to SingleComponentType.DEVELOPER_INFORMATION,
        )
        // Every row that is found opens its screen type as a fullscreen component with no
        // arguments.
        screens.forEach { (id, type) ->
            view.findViewById<View>(id)?.setOnClickListener {
                ComponentNavigator.run { parentFragmentManager.showFullscreenComponent(FullscreenComponent(type.name), null) }
            }
        }
        view.findViewById<View>(ResourceIds.feedbackItem)?.setOnClickListener {
            // These rows start their activities with explicit intents that carry no extras.
            startActivity(Intent(requireContext(), UsabillaFormActivity::class.java))
        }
        view.findViewById<View>(ResourceIds.tutorialItem)?.setOnClickListener {
            startActivity(Intent(requireContext(), IntroductionActivity::class.java))
        }
        view.findViewById<View>(ResourceIds.qrPairItem)?.setOnClickListener {
            startActivity(Intent(requireContext(), QRScanningActivity::class.java))
        }
        // The tips that were seen show again.
        view.findViewById<View>(ResourceIds.resetTipsItem)?.setOnClickListener {
            CollectionBadges.clearPreferences(requireContext())
        }
    }

    fun getSettingsViewModel(): ProfileViewModel = viewModel

    fun getProgressDialog(): Dialog? = loadingDialog

    fun setProgressDialog(dialog: Dialog?) {
        loadingDialog = dialog
    }

    fun getBadgeText(): String? = badgeText

    /**
     * Null when the view is gone or when the layout has no dynamic_components container.
     */
    fun getDynamicComponentsLayout(): LinearLayout? = view?.findViewById(ResourceIds.dynamic_components)

    private fun openWebPage(url: String, titleKey: String) {
        // Uses the synchronous translate, unlike the title at onViewCreated, which waits on
        // translateAsync.
        WebPageActivity.start(requireContext(), url, translator.translate(titleKey))
    }

    /**
     * Each web row keeps its URL and differs only in the key of its page title.
     */
    fun onPrivacyPolicyClick(url: String) = openWebPage(url, "sg.ui.settings.privacy.policy")

    fun onTermsConditionClick(url: String) = openWebPage(url, "sg.ui.settings.terms_conditions")

    fun onSelfCareClick(url: String) = openWebPage(url, "sg.ui.settings.faq")

    fun onSupportClick(url: String) = openWebPage(url, "sg.ui.settings.support")

    fun onAboutClick(url: String) = openWebPage(url, "sg.ui.about")

    fun onLoginRequested() {
        // Starts the log-in activity for the Login function with the saved-token option switched
        // off.
        requireContext().start(AuthenticationFunction.Login, logInWithSavedSsoToken = false)
    }

    fun handleNavigation(component: NavigationComponent) {
        // Needs a current navigation component, since there is no hasCurrentNavigationComponent
        // check here.
        openComponent(component, null, getCurrentNavigationComponent().topComponents)
    }

    fun navigateToDiscovery() = selectHomeTab()

    /** The members of the settings: a tap chooses one (a new session), the add tile creates one. */
    private val membersAdapter by lazy {
        // Built lazily on its first use in onMemberModelChanged and created with settingsMode on;
        // editing a member does nothing here.
        MemberAdapter(object : MemberAdapter.Callback(settingsMode = true) {
            override fun onAddMemberClick() = membersLauncher.launch("ACTION_CREATE_MEMBER_FORCED")
            override fun onMemberEdit(member: Member, sharedAvatar: View, sharedEdit: View) = Unit
            override fun onMemberSelected(id: String) {
                // The chosen id goes to the view model, and the updated model comes back through
                // onMemberModelChanged.
                viewModel.selectMember(id)
            }
        }, isFromSettings = true)
    }

    /**
     * The members row (whose summary tells whether the operator offers members) opens the members
     * settings; while members are on, the members show under it with the manage link, which opens
     * them in edit mode.
     */
    fun onMemberModelChanged(model: MemberAdapterModel?) {
        // Each of the three lookups returns early when the view is gone.
        val membersItem = view?.findViewById<SettingsItemView>(ResourceIds.membersItem) ?: return
        val manageMembers = view?.findViewById<View>(ResourceIds.manageMembersLabel) ?: return
        val membersList = view?.findViewById<RecyclerView>(R.id.membersList) ?: return
        // The visibility of this row follows the stored flag alone, whether or not a model is
        // present.
        membersItem.isVisible = sharedPrefs.areMembersEnabled()
        manageMembers.isVisible = model != null
        membersList.isVisible = model != null
        if (model != null) {
            // The adapter check makes the setup run once, so a second model only rebinds and no
            // second decoration is stacked.
            if (membersList.adapter == null) {
                membersList.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
                // The tiles take their width from the spacing, as in the members screen.
                membersList.addItemDecoration(SpacingItemDecoration(resources.getDimensionPixelSize(R.dimen.spaceTriple)))
                membersList.adapter = membersAdapter
            }
            // The selected id is set before bindModel, so binding sees the current selection.
            membersAdapter.callback.currentSelectedMemberId = model.selectedMemberId
            membersAdapter.bindModel(model)
        }
        // Both listeners are set again on every call, and each replaces the previous one.
        membersItem.setOnClickListener {
            ComponentNavigator.run { parentFragmentManager.showFullscreenComponent(FullscreenComponent(SingleComponentType.MEMBERS_ON_LAUNCH.name), null) }
        }
        manageMembers.setOnClickListener { membersLauncher.launch("ACTION_MANAGE_MEMBERS_EDIT_MODE_FORCED") }
    }

    /**
     * Registered as a property initializer because activity result launchers must be registered
     * before the fragment is created; the members are refreshed whatever the result.
     */
    private val membersLauncher = registerForActivityResult(MembersActivityContract()) {
        viewModel.refreshMembers()
    }

    /** Shows the signed-in user, whose row opens the account page, and the log-out button. */
    fun handleUserModelUpdate(user: UserModel) {
        val root = view ?: return
        root.findViewById<SettingsItemView>(R.id.profile_item)!!.apply {
            visibility = View.VISIBLE
            setTitle(user.userName)
            setLabel(user.userLabel, user.labelBackgroundColor)
            // With the provision's Account function the account data is shown and changed in the
            // app (isSignInFlowVisible is that check); otherwise the page links to the operator's.
            setOnClickListener {
                // AccountFragment2 gets the user under "user_model", so UserModel must be a type
                // that a Bundle can store, or bundleOf throws.
                val page = if (user.isSignInFlowVisible) AccountFragment() else AccountFragment2().apply { arguments = bundleOf("user_model" to user) }
                // Added to the back stack, so back returns to this settings page.
                parentFragmentManager.beginTransaction()
                    .replace(R.id.fragment_container, page)
                    .addToBackStack(null)
                    .commit()
            }
        }
        root.findViewById<TextView>(R.id.username_tv)!!.apply {
            visibility = View.VISIBLE
            text = user.userName
        }
        root.findViewById<TextView>(R.id.welcome_text)!!.apply {
            visibility = View.VISIBLE
            text = user.stringLoggedInAs
        }
        root.findViewById<View>(ResourceIds.logoutButton)!!.apply {
            // Shown only for a logged-in user, though its listener is set in every case.
            isVisible = user.isLoggedIn
            setOnClickListener { logOut() }
        }
    }

    /** After the log-out the log-in screen takes over; the main screen is closed. */
    private fun logOut() {
        val activity = requireActivity()
        // Launched in the activity's scope rather than the view's, so the log-out still completes
        // if this view is destroyed meanwhile.
        activity.lifecycleScope.launch {
            // Only a true result leads on to the log-in screen; on false the screen stays as it
            // is.
            if (viewModel.logOut()) {
                activity.start(logInWithSavedSsoToken = false, forceLogIn = true)
                // Finished after starting the log-in screen, so back cannot return to the
                // logged-out screen.
                activity.finish()
            }
        }
    }
}
