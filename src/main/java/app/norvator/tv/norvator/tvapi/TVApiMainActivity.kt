/*
 * Hosts the main screen: a bottom navigation bar built from the device profile's UI components, a
 * fragment container that shows the selected component, and a cast view whose bottom sheet drives
 * a MotionLayout. Data enters through NavBarViewModel's navBarLiveData into renderViewState, which
 * rebuilds the bar only when its items or member-icon flag change, then opens the saved tab or the
 * component named in the intent, then runs any deep link. The activity's current intent serves as
 * pending-navigation state: extras such as "component_type", "component_id" and "force_update" are
 * read and removed once used. Purchase, forced-update, badge and login flows are collected only
 * while the activity is resumed.
 */
package app.norvator.tv.norvator.tvapi

import kotlinx.coroutines.flow.filterIsInstance
import payment.PaymentManager
import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.transition.ChangeBounds
import androidx.transition.Transition
import androidx.transition.TransitionManager
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.cast.CastView
import app.norvator.tv.norvator.gdpr.GdprConfigureActivity
import app.norvator.tv.norvator.login.ForceUpdateActivity
import app.norvator.tv.norvator.login.LoginActivity
import app.norvator.tv.norvator.model.asset.AssetLabel
import app.norvator.tv.norvator.model.deeplink.AuthenticationApi
import app.norvator.tv.norvator.model.deeplink.AuthenticationDeepLinkAction
import app.norvator.tv.norvator.model.deeplink.ContentDeepLinkAction
import app.norvator.tv.norvator.model.tvapi.CastAsset
import app.norvator.tv.norvator.model.tvapi.ComponentType
import app.norvator.tv.norvator.model.tvapi.DeviceProfile
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortNav
import app.norvator.tv.norvator.model.tvapi.SingleComponentType
import app.norvator.tv.norvator.model.tvapi.ViewState
import app.norvator.tv.norvator.model.tvapi.components.BottomComponent
import app.norvator.tv.norvator.model.tvapi.components.FullscreenComponent
import app.norvator.tv.norvator.model.tvapi.components.NavigationComponent
import app.norvator.tv.norvator.model.tvapi.provision.auth.AuthenticationFunction
import app.norvator.tv.norvator.tvapi.library.collection.setLabel
import app.norvator.tv.norvator.tvapi.tv.TVApiSingleComponentActivity
import app.norvator.tv.norvator.tvapi_login.TvApiLoginActivity
import app.norvator.tv.norvator.webpage.WebPageActivity
import player.AssetItemBinder
import com.google.android.material.badge.BadgeDrawable
import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import app.di.AppSingletons
import app.di.PlayerHelper
import app.base2.BackHandler
import app.base2.BaseCastActivity
import app.base2.BaseNavigationFragment
import app.base2.ComponentNavigator
import app.base2.FilterView
import app.base2.NavBarViewModel
import app.base2.AuthViewModel
import app.base2.ComponentFragment
import app.base2.TopComponentFragment2
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import nav.NavHandler
import nav.NavRouter
import nl.wellaria.vlaanderen.R
import norvaren.PinAction
import norvaren.PinContractData
import norvaren.PinResult
import app.settings.ui.TvApiSettingsFragment
import app.actions.TrackingEvent
import app.ui.ConsentEvent
import app.ui.DataAccessImpl
import app.ui.ViewModelFactoryProvider
import app.ui.createBottomSheetCallback
import app.ui.hasNoFragments
import app.ui.startSceneTransition
import app.util2.DateTimeUtils
import app.util.StatusBarUtils
import app.util.getDeepLinkAction
import app.util.getScreenName
import app.util.openAsset
import app.util.putDeepLinkAction
import app.util.resetDeepLinkAction

class TVApiMainActivity :
    BaseCastActivity(),
    TrackingEvent,
    NavHandler {

    companion object {
        /**
         * Single-top, so a running instance gets this in onNewIntent. The component goes in twice:
         * as "key_component" for handleComponentIntent and as an OpenFragment deep link for
         * handleDeepLink, so it still opens if the nav data is not ready when the first path runs.
         */
        fun createIntent(
            context: Context,
            component: ComponentType
        ): Intent = Intent(context, TVApiMainActivity::class.java)
            .apply {
                flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
                action = "action_open_component"
                putExtra("key_component", component)
                putDeepLinkAction(ContentDeepLinkAction.OpenFragment(component))
            }

        /**
         * Slide offset threshold for the cast sheet: at 0.5 or more the MotionLayout is sent to
         * its end state.
         */
        private const val HALF_EXPANDED = 0.5f
    }

    /**
     * Records which MotionLayout end was last requested, so expand and collapse are not restarted
     * when already there; null until the first transition.
     */
    private enum class CastViewState {
        START,
        END
    }

    private val activityViewModel by viewModels<NavBarViewModel> {
        ViewModelFactoryProvider()
    }

    private lateinit var motionLayout: MotionLayout
    private lateinit var fragmentContainer: FrameLayout
    private lateinit var castView: CastView

    /**
     * Badges keyed by navigation component id; badgeEvent sets the number on every entry, and the
     * map is emptied whenever the nav bar is rebuilt.
     */
    private val badgeDrawableMap = hashMapOf<String, BadgeDrawable>()
    /**
     * The item list the bar was last built from, compared by equality in renderViewState to skip
     * needless rebuilds.
     */
    private var previousBottomNavBarDataList: List<NavigationComponent> = listOf()
    private var previousShowMemberIconState = false

    /**
     * Kept so selectNavItemSilently can detach and reattach it; null until setupNavBar has run.
     */
    private var onNavigationItemSelectedListener: BottomNavigationView.OnNavigationItemSelectedListener? =
        null

    /**
     * Only the "more" item's icon binding is tracked, so a new binding cancels the previous one.
     */
    private var avatarJob: Job? = null

    private var currentCastViewAnimationState: CastViewState? = null

    /**
     * Shared by every nav bar re-anchoring; lazy so resources are read only once the activity has
     * a context.
     */
    private val transition: ChangeBounds by lazy {
        ChangeBounds().also {
            it.interpolator = FastOutSlowInInterpolator()
            it.duration = resources.getInteger(android.R.integer.config_shortAnimTime).toLong()
        }
    }

    /**
     * Recycling the cast item moves the layout to its expanded end state, and setting up its view
     * refreshes the cast; binding an asset does nothing here.
     */
    private val castViewCallback = object : AssetItemBinder() {
        override fun bindAsset(currentAsset: CastAsset) = Unit

        override fun onRecycle() {
            expandCastView()
        }

        override fun setupView(view: View) {
            refreshCast()
        }
    }
    /**
     * Runs on every sheet state change but does nothing while the container has no child views
     * yet.
     */
    private val castViewSheetCallback = createBottomSheetCallback { _, newState ->
        fragmentContainer.apply {
            if (childCount == 0) return@createBottomSheetCallback
            applyCastPadding(newState)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.tvapi_activity_main)
        super.onCreate(savedInstanceState)
        // Runs before the lateinit views are assigned. openFragmentOfType acts only if
        // navBarLiveData already holds a Populated state; for intents made by createIntent the
        // same request is also stored as a deep link, which renderViewState handles later.
        handleComponentIntent(intent)
        StatusBarUtils.hideStatusBar(this)

        fragmentContainer = findViewById(R.id.fragment_container)!!
        motionLayout = findViewById(R.id.coordinator_layout)!!
        castView = findViewById(R.id.cast_view)!!

        // observeViewState must register before handleInitialLoad, and the back-stack listener
        // before any fragment transactions from renderViewState.
        observeViewState()
        observeFlows()
        setupCastView()
        handleInitialLoad()
        registerBackStackListener()
        showDebugTag()

        // Each login event emitted while resumed sends the user through requireLogin.
        val sessionEvents = sessionHandler.getLogInEvent()
        lifecycleScope.launchWhenResumed {
            sessionEvents.collect { requireLogin() }
        }

        AppSingletons.instance.onActivityCreated(this)
    }

    override fun onResume() {
        super.onResume()
        castView.castController.onResume()

        // The fragment manager is handed to PlayerHelper only when it is initialized and has a
        // channel name.
        if (PlayerHelper.isInitialized && PlayerHelper.channelName != null) {
            PlayerHelper.attachFragmentManager(this, supportFragmentManager)
        }
    }

    /**
     * onNewIntent does not replace getIntent(), so these two calls use the new intent, while
     * openComponentFromIntent and consumeForceUpdateExtra keep reading the activity's original
     * intent.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleComponentIntent(intent)
        handleDeepLink(intent)
    }

    /**
     * Order matters: an expanded cast sheet takes the back press first, then a visible filter
     * view, and only then the fragments.
     */
    override fun onBackPressed() {
        if (castView.isExpanded()) {
            castView.collapse()
        } else if (isFilterViewVisible()) {
            dismissFilterView()
        } else {
            // Unwraps TopComponentFragment2 to its shown child so the checks below apply to the
            // visible component.
            val currentTopFragment =
                supportFragmentManager.findFragmentById(R.id.fragment_container).let {
                    if (it is TopComponentFragment2) {
                        it.getCurrentFragment()
                    } else {
                        it
                    }
                }
            // A BaseNavigationFragment whose shouldTrackEvent returns true consumes the press.
            if (currentTopFragment is BaseNavigationFragment &&
                currentTopFragment.shouldTrackEvent()
            ) return

            // Back on a bottom tab other than "home" returns to home: the activity intent is
            // replaced with home extras and force_update true, which reopenHomeComponent then
            // reads through openComponentFromIntent. Example: on a "search" bottom tab, back
            // selects the home tab with a forced refresh.
            if (currentTopFragment is ComponentFragment<*> && currentTopFragment.getCurrentNavigationComponent() is BottomComponent && currentTopFragment.getCurrentNavigationComponent().id != "home") {
                val intent = Intent()
                intent.putExtra("component_type", ComponentType.DISCOVERY)
                intent.putExtra("component_id", "home")
                intent.putExtra("force_update", true)
                setIntent(intent)
                reopenHomeComponent()
                return
            }
            // On home the task moves to the background instead of finishing; any other case gets
            // default handling.
            if ((currentTopFragment is ComponentFragment<*> && currentTopFragment.getCurrentNavigationComponent().id == "home")) {
                moveTaskToBack(true)
            } else {
                super.onBackPressed()
            }
        }
    }

    override fun getPageId(): String = getScreenName()

    override fun getEventName(): String = ""

    /**
     * Delegates to the view model's record of the current component.
     */
    override fun getTopComponentId(): String {
        return getPresenter().getCurrentComponentId()
    }

    /**
     * Every fragment view creation re-anchors the nav bar for that fragment.
     */
    override fun onFragmentViewCreated(fm: FragmentManager, f: Fragment, v: View) {
        super.onFragmentViewCreated(fm, f, v)

        updateNavigationLayout(f)
    }

    /**
     * The enum name of the single component type becomes the fullscreen component's name; the
     * arguments are passed unchanged.
     */
    override fun showContent(singleComponentType: SingleComponentType, arguments: Bundle) {
        with(ComponentNavigator) {
            supportFragmentManager.showFullscreenComponent(
                FullscreenComponent(singleComponentType.name),
                arguments
            )
        }
    }

    /**
     * Nothing happens when navBarLiveData has no value; with a non-Populated value a translated
     * unknown-error snackbar is shown, otherwise a matching tab is selected or a separate activity
     * is opened.
     */
    override fun showComponent(
        type: ComponentType,
        navigationComponent: NavigationComponent,
        topComponentId: String?
    ) {
        getPresenter().navBarLiveData.value?.also { state ->
            if (state is ViewState.Populated) {
                val selected = selectComponentTab(state.data.profile, type, topComponentId, true)
                if (!selected) {
                    // Open the component in a separate activity if it doesn't exist in current tabs
                    Intent(this, TVApiSingleComponentActivity::class.java).apply {
                        putExtra("key_component_extra", navigationComponent)
                    }.also { intent ->
                        startActivity(intent, startSceneTransition())
                    }
                }
            } else {
                DataAccessImpl.showSnackbar(
                    fragmentContainer,
                    translator.translate("sg.ui.error.unknown").orEmpty()
                )
            }
        }
    }

    /**
     * onSuccess runs only on SUCCESSFUL_VERIFICATION; any other PIN result drops it.
     */
    override fun runWhenPinUnlocked(onSuccess: () -> Unit) {
        norvaRenContract.launch(PinContractData(PinAction.VERIFY) { if (it == PinResult.SUCCESSFUL_VERIFICATION) onSuccess() })
    }

    override fun getPresenter(): NavBarViewModel = activityViewModel

    /**
     * Request code 3 with OK resets the bar to item 0 and recreates; code 2 is the GDPR configure
     * screen started by handleGdprConsent, and its OK result also recreates. Every other result
     * goes to each fragment in supportFragmentManager, and super is always called afterwards.
     */
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        if (requestCode == 3 && resultCode == RESULT_OK) {
            findViewById<BottomNavigationView>(R.id.navigation)!!.selectedItemId = 0
            ExApplication.recreateActivity(this)
        } else if (requestCode == 2 && resultCode == RESULT_OK) {
            ExApplication.recreateActivity(this)
        } else {
            supportFragmentManager.fragments.forEach {
                it.onActivityResult(requestCode, resultCode, data)
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun registerBackStackListener() {
        // Keeps the bar's checked item in step with back-stack pops.
        supportFragmentManager.addOnBackStackChangedListener {
            syncNavigationSelection()
        }
    }

    /**
     * Acts only when the container holds a TopComponentFragment2. The assignment is not silent, so
     * the selection listener fires and reopens that menu component; the inequality check avoids
     * doing so when already in sync.
     */
    private fun syncNavigationSelection() {
        val currentFragment = supportFragmentManager.findFragmentById(R.id.fragment_container)
        if (currentFragment is TopComponentFragment2) {
            val navBar = findViewById<BottomNavigationView>(R.id.navigation)!!
            if (navBar.selectedItemId != getPresenter().selectedItemId) {
                findViewById<BottomNavigationView>(R.id.navigation)!!.selectedItemId =
                    getPresenter().selectedItemId
            }
        }
    }

    /**
     * Returns true when a tab was selected. The first pass looks for a bottom component of this
     * type and id; it must fall within the menu, which can be shorter than the profile's list.
     * Example: 6 components and a 5-item menu, a match at index 5 fails. The second pass searches
     * each component's topComponents; a blank id matches the first of that type.
     */
    private fun selectComponentTab(
        deviceProfile: DeviceProfile,
        type: ComponentType,
        id: String?,
        forceRefresh: Boolean
    ): Boolean {
        val index = deviceProfile.ui.indexOfComponent(type, id)
        val menuSize = findViewById<BottomNavigationView>(R.id.navigation)!!.menu.size()
        if (index >= 0 && index < menuSize) {
            // Menu item ids equal their positions (see setupNavBar), so the index doubles as both
            // the menu position and the item id.
            selectTopComponent(deviceProfile, getNavMenuItem(index), id, forceRefresh)
            val navBar = findViewById<BottomNavigationView>(R.id.navigation)!!
            navBar.selectNavItemSilently(index)
            return true
        }
        // If there is no direct match, the content type can be part of a top component
        deviceProfile.ui.ui.forEachIndexed { i, navComponent ->
            navComponent.topComponents.indexOfFirst {
                // Example: component 1 has topComponents [a of type X, b of type Y with id "b"];
                // type Y with a null id matches position 1, so "b" is opened under menu item 1.
                it.mainComponent.type == type && (id.isNullOrBlank() || it.id == id)
            }.takeIf { it >= 0 && i < menuSize }?.also {
                selectTopComponent(deviceProfile, getNavMenuItem(i), navComponent.topComponents[it].id, forceRefresh)
                val navBar = findViewById<BottomNavigationView>(R.id.navigation)!!
                navBar.selectNavItemSilently(i)
                // The lambda is inline, so this returns from selectComponentTab itself and stops
                // the search at the first match.
                return true
            }
        }
        return false
    }

    /**
     * Called while the bar is rebuilt, before setupNavBar attaches the listener for the new
     * profile, so any listener fired by the non-silent assignment below belongs to an earlier
     * setup, if one exists.
     */
    private fun updateNavigationSelection(deviceProfile: DeviceProfile) {
        val fragment = supportFragmentManager.findFragmentById(R.id.fragment_container).let {
            if (it is TopComponentFragment2) {
                it.getCurrentFragment()
            } else {
                it
            }
        }
        if (fragment is ComponentFragment<*> &&
            fragment.getCurrentNavigationComponent() is BottomComponent
        ) {
            val component = fragment.getCurrentNavigationComponent()
            val index = deviceProfile.ui.indexOfComponent(component.mainComponent.type, component.id)
            if (index >= 0 && index < deviceProfile.ui.ui.size) {
                // Storing the index first lets later renders and back-stack syncs restore the same
                // tab.
                getPresenter().selectedItemId = index
                findViewById<BottomNavigationView>(R.id.navigation)!!.selectedItemId =
                    getPresenter().selectedItemId
            }
        } else if (fragment is ComponentFragment<*> && fragment is TvApiSettingsFragment && fragment.getCurrentNavigationComponent() !is BottomComponent) {
            findViewById<BottomNavigationView>(R.id.navigation)!!.selectNavItemSilently(
                getPresenter().selectedItemId
            )
        }
    }

    // Selects the item without notifying the item selected listener
    private fun BottomNavigationView.selectNavItemSilently(itemId: Int) {
        setOnNavigationItemSelectedListener(null)
        selectedItemId = itemId
        // Restores the saved listener; if setupNavBar has not run yet it is null and the bar stays
        // without one.
        setOnNavigationItemSelectedListener(onNavigationItemSelectedListener)
    }

    private fun observeLoginState() {
        // Each consent emission goes to handleGdprConsent.
        getPresenter().consent.observe(this) { handleGdprConsent(it) }
    }

    private fun observeViewState() {
        // Every nav state, including errors, is routed through renderViewState.
        getPresenter().navBarLiveData.observe(this) { renderViewState(it) }
    }

    fun showDebugTag() {
        // Does nothing when the layout has no tag view; the label is shown only while a member
        // session is active.
        findViewById<TextView>(R.id.tag)?.also { tag ->
            tag.setLabel(
                AssetLabel(
                    "Debug mode",
                    ContextCompat.getColor(this, R.color.colorPrimary),
                    "debug_mode"
                )
            )

            tag.isVisible = getPresenter().isMemberSessionActive()
        }
    }

    /**
     * Acts only with Populated nav data, selects with a forced refresh and no id, and unlike
     * showComponent ignores a failed match.
     */
    private fun openFragmentOfType(type: ComponentType) {
        getPresenter().navBarLiveData.value?.also { state ->
            if (state is ViewState.Populated) {
                selectComponentTab(state.data.profile, type, null, true)
            }
        }
    }

    /**
     * True when the bar's top is pinned to the parent's bottom with no bottom constraint, the
     * layout updateNavigationLayout sets for fragments with a custom back, which places the bar
     * just below the visible area.
     */
    fun isNavBarAttachedToBottom(): Boolean {
        val navBar = findViewById<BottomNavigationView>(R.id.navigation)!!
        val layoutParams = navBar.layoutParams as? ConstraintLayout.LayoutParams
        return layoutParams != null &&
            layoutParams.topToBottom == ConstraintLayout.LayoutParams.PARENT_ID &&
            layoutParams.bottomToBottom == ConstraintLayout.LayoutParams.UNSET
    }

    /**
     * Bottom sheet dialog fragments leave the bar untouched. A BackHandler with custom back pins
     * the bar's top to the parent's bottom, pushing it out of view; any other fragment pins its
     * bottom to the parent's bottom. The change is animated with the shared ChangeBounds.
     */
    fun updateNavigationLayout(f: Fragment) {
        if (f is BottomSheetDialogFragment) return
        val isCustomBackHandler = (f is BackHandler && f.hasCustomBack())
        findViewById<BottomNavigationView>(R.id.navigation)!!.apply {
            layoutParams = (layoutParams as ConstraintLayout.LayoutParams).apply {
                topToBottom =
                    if (isCustomBackHandler) {
                        ConstraintLayout.LayoutParams.PARENT_ID
                    } else {
                        ConstraintLayout.LayoutParams.UNSET
                    }
                bottomToBottom = if (isCustomBackHandler) {
                    ConstraintLayout.LayoutParams.UNSET
                } else {
                    ConstraintLayout.LayoutParams.PARENT_ID
                }
            }
        }

        TransitionManager.beginDelayedTransition(
            findViewById<MotionLayout>(R.id.coordinator_layout)!!,
            getBoundsTransition()
        )
    }

    /**
     * Check if the filter view is shown
     */
    private fun isFilterViewVisible(): Boolean {
        // Searches the whole content root by the "TvApiFilterView" tag; true only when the view
        // found is a FilterView and is VISIBLE.
        val filterViewFragment =
            window.findViewById<ViewGroup>(android.R.id.content)!!.findViewWithTag<View>(
                "TvApiFilterView"
            ) as? FilterView
        return filterViewFragment != null && filterViewFragment.visibility == View.VISIBLE
    }

    private fun dismissFilterView() {
        val filterView =
            window.findViewById<ViewGroup>(android.R.id.content)!!.findViewWithTag<View>(
                "TvApiFilterView"
            ) as? FilterView
        // Does nothing when no tagged FilterView is present.
        filterView?.hide()
    }

    // region UI
    private fun setupCastView() {
        // The slide callback only expands. Example: an offset of 0.6 while the state is START or
        // null triggers expandCastView, and 0.4 does nothing; collapsing happens in
        // applyCastPadding once the sheet reports STATE_COLLAPSED.
        castView.attachCallbacks(this, castViewCallback) { slideOffset ->
            // Update the layout depending on the slide offset through MotionLayout
            if (slideOffset >= HALF_EXPANDED &&
                currentCastViewAnimationState != CastViewState.END
            ) {
                expandCastView()
            }
        }
        castView.addBottomSheetCallback(castViewSheetCallback)
    }

    private fun observeFlows() {
        observeLoginState()

        val purchaseEvents = getPresenter().purchaseEvent
        // Each collector runs only while resumed and pauses in between. A completed purchase
        // rebuilds the screen; the flow replays its last state to each new screen (a purchase's
        // start, or the null that follows each result), which must not rebuild it again.
        lifecycleScope.launchWhenResumed {
            purchaseEvents.filterIsInstance<PaymentManager.PaymentState.Message>().collect { ExApplication.recreateActivity(this@TVApiMainActivity) }
        }

        val forcedUpdateEvents = getPresenter().showForcedUpdate
        // A forced-update event opens ForceUpdateActivity, which clears the task.
        lifecycleScope.launchWhenResumed {
            forcedUpdateEvents.collect { startForceUpdate() }
        }

        val badgeEvents = getPresenter().badgeEvent
        lifecycleScope.launchWhenResumed {
            // A badge count goes to every badge created so far, whatever its component.
            badgeEvents.collect { count -> badgeDrawableMap.values.forEach { it.number = count } }
        }
    }

    /**
     * The "more" item binds through bindIconWhenEnabled in a tracked job that replaces the
     * previous one; other items bind through bindComponentIcon in untracked coroutines. Both use
     * the nav item color selector and start once the lifecycle is at least created.
     */
    private fun loadAvatarIcon(imageView: ImageView, activeNavComponent: NavigationComponent) {
        if (activeNavComponent.id == "more") {
            avatarJob?.cancel()
            avatarJob = lifecycleScope.launchWhenCreated {
                getPresenter().componentIconProvider.bindIconWhenEnabled(
                    imageView,
                    activeNavComponent,
                    true,
                    ContextCompat.getColorStateList(
                        this@TVApiMainActivity,
                        R.color.bottom_navigation_color_selector
                    )
                )
            }
        } else {
            lifecycleScope.launchWhenCreated {
                getPresenter().componentIconProvider.bindComponentIcon(
                    imageView,
                    activeNavComponent,
                    ContextCompat.getColorStateList(
                        this@TVApiMainActivity,
                        R.color.bottom_navigation_color_selector
                    )
                )
            }
        }
    }

    /**
     * Clears any tint so the avatar keeps its own colors, adds spaceQuarter padding on all sides
     * and makes the view square at avatar_bottom_menu_size.
     */
    private fun styleAvatarIcon(imageView: ImageView) {
        imageView.apply {
            setBackgroundResource(R.drawable.bg_member_menu_item)
            val avatarIcon = imageView.drawable
            if (avatarIcon != null) {
                DrawableCompat.setTintList(imageView.drawable, null)
            }
            val padding = baseContext.resources.getDimensionPixelSize(R.dimen.spaceQuarter)
            // Add padding around the avatar icon
            setPadding(padding, padding, padding, padding)
            // Set the size of the icon
            layoutParams.apply {
                val sizePx =
                    baseContext.resources.getDimensionPixelSize(R.dimen.avatar_bottom_menu_size)
                width = sizePx
                height = sizePx
            }
        }
    }

    /**
     * Restyles each item view in menu order; item views beyond the component list are skipped.
     */
    private fun styleBottomNavItems(
        navBarComponentList: List<NavigationComponent>,
        showMemberIcon: Boolean
    ) {
        val navigationBarView = findViewById<BottomNavigationView>(
            R.id.navigation
        )!!
        // Assumes the bar's first child is its BottomNavigationMenuView holding one item view per
        // menu item, in order; the cast throws otherwise.
        val menuView = navigationBarView.getChildAt(0) as BottomNavigationMenuView
        for (i in 0 until menuView.childCount) {
            val activeNavComponent = navBarComponentList.getOrNull(i) ?: continue
            val itemView = menuView.getChildAt(i) as BottomNavigationItemView
            val largeLabelView =
                itemView.findViewById<TextView>(R.id.navigation_bar_item_large_label_view)!!
            val iconView = itemView.findViewById<ImageView>(R.id.navigation_bar_item_icon_view)!!

            iconView.apply {
                scaleType = ImageView.ScaleType.FIT_XY
                adjustViewBounds = false

                // Each icon is stretched to the item width at 20 dp high.
                layoutParams.height = DateTimeUtils.dpToPxInt(20, iconView.context)
                layoutParams.width = ConstraintLayout.LayoutParams.MATCH_PARENT
            }

            // Member avatar icon
            if (navBarComponentList.size > i &&
                activeNavComponent.icon == "e91c" &&
                showMemberIcon
            ) {
                // The avatar case applies when the component's icon equals this value and the
                // member icon is enabled; both labels are hidden by setting their text size to 0.
                largeLabelView.textSize = 0f
                val smallLabelView =
                    itemView.findViewById<TextView>(R.id.navigation_bar_item_small_label_view)!!
                smallLabelView.textSize = 0f
                styleAvatarIcon(iconView)
            } else {
                // Regular items get a transparent icon background and a 13sp label ellipsized at
                // the end.
                iconView.background =
                    ColorDrawable(ContextCompat.getColor(this, R.color.transparent))
                largeLabelView.setPadding(0, 0, 0, 0)
                largeLabelView.ellipsize = TextUtils.TruncateAt.END
                largeLabelView.textSize = 13f
            }
            loadAvatarIcon(iconView, activeNavComponent)
            // Each item schedules its own badge update, run only while resumed.
            lifecycleScope.launchWhenResumed { updateBadge(activeNavComponent.id, i) }
        }
    }

    private fun handleInitialLoad() {
        // When toggleSetting returns true the login flow starts at once.
        val showLogin = getPresenter().toggleSetting()
        if (showLogin) {
            requireLogin()
        }
    }

    /**
     * Bottom padding equals the cast peek height while cast is shown, otherwise 0; with
     * clipToPadding off, content can scroll under the sheet. Example: a peek height of 120 px
     * gives 120 px of bottom padding.
     */
    private fun applyCastPadding(newState: Int) {
        val fragmentContainer = findViewById<ViewGroup>(R.id.fragment_container)!!
        val isCastShown = castView.isCastShown()
        val peekHeight = if (isCastShown) castView.peekHeight else 0
        fragmentContainer.setPadding(
            fragmentContainer.paddingLeft, fragmentContainer.paddingTop,
            fragmentContainer.paddingRight, peekHeight
        )
        fragmentContainer.clipToPadding = false

        // Collapsing the MotionLayout is skipped when it is already at its start state.
        if (newState == BottomSheetBehavior.STATE_COLLAPSED &&
            currentCastViewAnimationState != CastViewState.START
        ) {
            collapseMotionLayout()
        }
    }

    /**
     * The value from getZenvotoContactId is the badge count; below 1 no badge is created and the
     * map is left as is. With maxCharacterCount 2, Material shows counts above 9 as "9+", so 12
     * appears as "9+".
     */
    private suspend fun updateBadge(componentIdAndLocation: String, index: Int) {
        val messagesNumber = getPresenter().getZenvotoContactId()
        if (messagesNumber < 1) return
        val menuView = findViewById<BottomNavigationView>(R.id.navigation)!!
        val menuItemBadge: BadgeDrawable = menuView.getOrCreateBadge(index)
        menuItemBadge.isVisible = true
        menuItemBadge.maxCharacterCount = 2
        menuItemBadge.setBadgeTextColor(
            ContextCompat.getColor(
                this@TVApiMainActivity,
                R.color.titleColor
            )
        )
        menuItemBadge.backgroundColor =
            ContextCompat.getColor(this@TVApiMainActivity, R.color.badge_color_red)
        menuItemBadge.number = messagesNumber
        badgeDrawableMap.also {
            // Keyed by component id, so a later call for the same component replaces its entry.
            it[componentIdAndLocation] = menuItemBadge
        }
    }
    // endregion

    // region Navigation
    private fun handleComponentIntent(intent: Intent?) {
        // Only intents with this action are read. A SingleComponentType is tried first and opened
        // fullscreen with all the intent's extras; otherwise a ComponentType selects its tab.
        if (intent != null && intent.action == "action_open_component") {
            val singleComponentType =
                intent.getSerializableExtra("key_component") as? SingleComponentType
            if (singleComponentType != null) {
                showContent(singleComponentType, intent.extras!!)
                return
            }
            (intent.getSerializableExtra("key_component") as? ComponentType)?.also {
                openFragmentOfType(it)
            }
        }
    }

    /**
     * Does nothing without "component_type". Type and id are removed before selecting so the next
     * render does not repeat the request, and the force flag is consumed too. The extra must be a
     * ComponentType, or the cast throws.
     */
    private fun openComponentFromIntent(deviceProfile: DeviceProfile) {
        if (!intent.hasExtra("component_type")) {
            return
        }
        val type = intent.getSerializableExtra("component_type") as ComponentType
        val componentId = intent.getStringExtra("component_id")
        intent.apply {
            removeExtra("component_id")
            removeExtra("component_type")
        }
        selectComponentTab(deviceProfile, type, componentId, consumeForceUpdateExtra())
    }

    /**
     * menuItemId is used as an index into the profile's components, valid because menu item ids
     * equal indices. An empty profile returns false; otherwise the component is shown and its
     * index saved as selectedItemId.
     */
    private fun selectMenuComponent(
        deviceProfile: DeviceProfile,
        menuItemId: Int,
        componentId: String?,
        forceRefresh: Boolean
    ): Boolean {
        if (deviceProfile.ui.ui.isEmpty()) return false
        val component = deviceProfile.ui.ui[menuItemId]
        with(ComponentNavigator) {
            supportFragmentManager.showTopComponent(
                component,
                componentId,
                forceUpdate = forceRefresh
            )
        }
        getPresenter().selectedItemId = menuItemId
        return true
    }

    /**
     * If componentId names one of the component's top components, that one is shown directly with
     * its siblings. Otherwise the force flag is stored in the intent and the menu item is selected
     * non-silently, so the listener runs handleNavBarAction, which reads "component_id" and
     * consumes that flag through selectMenuComponent.
     */
    private fun selectTopComponent(
        deviceProfile: DeviceProfile,
        selectedMenuItem: MenuItem,
        componentId: String?,
        forceRefresh: Boolean
    ) {
        val component = deviceProfile.ui.ui[selectedMenuItem.itemId]
        val topComponent = component.topComponents.firstOrNull { it.id == componentId }
        if (topComponent != null) {
            with(ComponentNavigator) {
                supportFragmentManager.showTopComponent(
                    component,
                    null,
                    topComponent,
                    component.topComponents,
                    forceRefresh
                )
            }
        } else {
            intent.putExtra("force_update", forceRefresh)
            findViewById<BottomNavigationView>(R.id.navigation)!!.selectedItemId =
                selectedMenuItem.itemId
        }
    }

    /**
     * Re-runs intent-driven opening against the current profile; does nothing unless the nav data
     * is Populated.
     */
    fun reopenHomeComponent() {
        getPresenter().navBarLiveData.value?.also {
            if (it is ViewState.Populated) {
                openComponentFromIntent(it.data.profile)
            }
        }
    }

    /**
     * proceed runs only when fetchAsset returns an asset; the coroutine is tied to the activity
     * lifecycle.
     */
    fun fetchAssetById(
        assetId: String,
        proceed: (ShortAsset) -> Unit
    ) {
        lifecycleScope.launch {
            getPresenter().fetchAsset(assetId)?.also(proceed)
        }
    }

    override fun goToDetailsFromNavAsset(
        assetId: String,
        autoplay: Boolean
    ) {
        // The asset is fetched by id first, then opened with the given autoplay flag.
        fetchAssetById(assetId) {
            openAsset(it, autoplay)
        }
    }
    // endregion

    // region Animation
    private fun getNavMenuItem(componentIndex: Int): MenuItem {
        // Menu positions match component indices because setupNavBar adds items in profile order.
        val navigationBar = findViewById<BottomNavigationView>(R.id.navigation)!!
        return navigationBar.menu.getItem(componentIndex)
    }

    /**
     * Returns the same shared instance on every call.
     */
    private fun getBoundsTransition(): Transition = transition

    // endregion

    // region Handlers
    private fun handleGdprConsent(unit: Unit) {
        // Consent emissions arriving while not resumed are dropped.
        if (!lifecycle.currentState.isAtLeast(
                Lifecycle.State.RESUMED
            )
        ) return
        lifecycleScope.launch {
            val result = DataAccessImpl.showConsentDialog(this@TVApiMainActivity)
            // Allow and disallow switch members on or off; configure opens the GDPR screen with
            // request code 2, whose OK result recreates the activity in onActivityResult. A null
            // result does nothing.
            when (result) {
                is ConsentEvent.AllowEvent -> getPresenter().enableMembers()
                is ConsentEvent.DisallowEvent -> getPresenter().disableMembers()
                is ConsentEvent.ConfigureEvent -> startActivityForResult(
                    GdprConfigureActivity.createIntent(
                        this@TVApiMainActivity, GdprConfigureActivity.ConfigureSource.POPUP
                    ), 2
                )
                null -> Unit
            }
            // The event name is tracked only when the dialog returned a result.
            result?.eventName?.let { getPresenter().trackFirstTimeAction(it) }
        }
    }

    /**
     * Clears and refills the menu; each item's id and order equal the component's index. Example:
     * 7 components with a maximum of 5 give items 0 to 4 only. Then syncs the selection, styles
     * the items and attaches a listener bound to this profile, saved for silent selections.
     */
    private fun setupNavBar(deviceProfile: DeviceProfile, showMemberIcon: Boolean) {
        val navigationBar = findViewById<BottomNavigationView>(R.id.navigation)!!
        navigationBar.menu.clear()

        deviceProfile.ui.ui.forEachIndexed { index, component ->

            // Bottom nav is restricted to its maximum item count
            if (navigationBar.menu.size() != navigationBar.maxItemCount) {
                navigationBar.menu.add(
                    Menu.NONE,
                    index,
                    index,
                    component.translatedLabel ?: component.title
                )
            }
        }
        updateNavigationSelection(deviceProfile)

        styleBottomNavItems(deviceProfile.ui.ui, showMemberIcon)
        // The listener captures the current device profile
        val onNavigationItemSelectedListener =
            BottomNavigationView.OnNavigationItemSelectedListener { selectedMenuItem ->
                handleNavBarAction(deviceProfile, selectedMenuItem)
            }
        findViewById<BottomNavigationView>(R.id.navigation)!!.apply {
            setOnNavigationItemSelectedListener(
                onNavigationItemSelectedListener
            )
        }
        this.onNavigationItemSelectedListener = onNavigationItemSelectedListener
    }

    private fun handleNavBarAction(
        deviceProfile: DeviceProfile, selectedMenuItem: MenuItem
    ): Boolean {
        // An expanded cast sheet collapses before the tab switch.
        if (castView.isExpanded()) {
            castView.collapse()
        }
        // "component_id" is read but not removed here, while the force flag is consumed; returning
        // true lets the bar check the item.
        return selectMenuComponent(
            deviceProfile,
            selectedMenuItem.itemId,
            intent.getStringExtra("component_id"),
            consumeForceUpdateExtra()
        )
    }

    private fun renderViewState(viewState: ViewState<AuthViewModel>) {
        // Progress is dismissed for every state, including errors.
        dismissProgress()
        when (viewState) {
            is ViewState.Populated -> {
                val deviceProfile = viewState.data.profile
                val showMemberIcon = viewState.data.showMemberIcon
                // Only rebuild the navBar when its items or the member icon state changed
                if (previousBottomNavBarDataList != deviceProfile.ui.ui ||
                    showMemberIcon != previousShowMemberIconState
                ) {
                    // Cleared only when the nav bar is rebuilt; styleBottomNavItems refills it.
                    badgeDrawableMap.clear()
                    previousBottomNavBarDataList = deviceProfile.ui.ui
                    previousShowMemberIconState = showMemberIcon
                    setupNavBar(deviceProfile, showMemberIcon)
                }

                // With no fragments and no pending "component_type", the saved tab opens without a
                // forced refresh; otherwise openComponentFromIntent handles the pending request,
                // if any.
                if (supportFragmentManager.hasNoFragments() && intent.hasExtra("component_type").not()) {
                    selectMenuComponent(
                        deviceProfile, getPresenter().selectedItemId, null,
                        false
                    )
                } else {
                    openComponentFromIntent(deviceProfile)
                }
                // Runs on every Populated render; handleDeepLink clears the action afterwards so
                // it runs only once.
                handleDeepLink(intent)
            }
            is ViewState.NorvatorError -> {
                // Error states are only logged; the bar and content stay as they were.
                Log.d("TVApiMain", "NorvatorError: ${viewState.norvatorError}")
            }
            is ViewState.ThrowableError -> {
                Log.d("TVApiMain", "ThrowableError: ${viewState.throwable}")
            }
            else -> Unit
        }
    }
    // endregion

    // region Helpers
    private fun expandCastView() {
        // The recorded state lets the slide and sheet callbacks skip repeated transitions.
        motionLayout.transitionToEnd()
        currentCastViewAnimationState = CastViewState.END
    }

    private fun collapseMotionLayout() {
        motionLayout.transitionToStart()
        currentCastViewAnimationState = CastViewState.START
    }

    private fun startForceUpdate() {
        val forceUpdateIntent = Intent(this, ForceUpdateActivity::class.java).apply {
            // NEW_TASK with CLEAR_TASK replaces the whole task with the update screen.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }
        startActivity(forceUpdateIntent)
    }

    /**
     * Consumes and returns the force update flag from the activity intent.
     */
    private fun consumeForceUpdateExtra(): Boolean {
        // Defaults to false; removing it means only the first navigation after setting it forces a
        // refresh.
        val shouldForceUpdate =
            intent.getBooleanExtra("force_update", false)
        intent.removeExtra("force_update")
        return shouldForceUpdate
    }

    private fun handleDeepLink(intent: Intent?) {
        // Authentication runs only when the action carries a function; unknown or absent actions
        // do nothing.
        when (val deepLinkAction = intent?.getDeepLinkAction()) {
            is AuthenticationDeepLinkAction -> {
                deepLinkAction.authenticationFunction?.let { launchAuthentication(it) }
            }
            is ContentDeepLinkAction.OpenAsset -> {
                openAssetDeepLink(deepLinkAction)
            }
            is ContentDeepLinkAction.OpenFragment -> {
                openFragmentOfType(deepLinkAction.componentType)
            }

            is ContentDeepLinkAction.OpenReminder -> {
                launchReminderChannel(deepLinkAction)
            }

            is ContentDeepLinkAction.OpenDownload -> {
                launchDownloadFlow()
            }

            is ContentDeepLinkAction.OpenWebView -> {
                openWebPage(deepLinkAction.url)
            }
            else -> Unit
        }
        // Cleared after dispatch so later renders or intents do not repeat the action.
        intent?.resetDeepLinkAction()
    }

    private fun launchDownloadFlow() = lifecycleScope.launch {
        with(ComponentNavigator) {
            // The downloads screen gets the translated download label as its title.
            supportFragmentManager.showDownloads(translator.translate("sg.ui.nav.btn.download"))
        }
    }

    private fun launchReminderChannel(deepLinkAction: ContentDeepLinkAction.OpenReminder) = lifecycleScope.launch {
        // Opens the channel without autoplay; nothing happens if no channel has that name.
        getPresenter().findChannel(deepLinkAction.channelName)?.also {
            openAsset(it, false)
        }
    }

    private fun launchAuthentication(authenticationFunction: AuthenticationFunction) = lifecycleScope.launch {
        // SAPI opens LoginActivity; with TVAPI, SimpleSignup starts launchProvisionLoad and any
        // other function opens TvApiLoginActivity without the saved SSO token; other APIs do
        // nothing.
        when (getPresenter().getAuthenticationApi()) {
            AuthenticationApi.SAPI -> LoginActivity.launchLogin(this@TVApiMainActivity, 0, true)
            AuthenticationApi.TVAPI -> {
                if (authenticationFunction == AuthenticationFunction.SimpleSignup) {
                    launchProvisionLoad()
                } else {
                    with(TvApiLoginActivity) {
                        this@TVApiMainActivity.start(
                            authenticationFunction,
                            logInWithSavedSsoToken = false
                        )
                    }
                }
            }
            else -> Unit
        }
    }

    private fun openWebPage(url: String) {
        WebPageActivity.start(this, url)
    }

    private fun openAssetDeepLink(deepLinkAction: ContentDeepLinkAction.OpenAsset) =
        fetchAssetById(deepLinkAction.shortAssetId) {
            if (it is ShortNav) {
                NavRouter.navigate(this, it, getPresenter().featureLevel)
            } else {
                openAsset(it, deepLinkAction.autoPlay)
            }
        }
    // endregion
}
