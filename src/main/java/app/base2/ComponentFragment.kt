/*
 * Base fragment for tv-api screens: it reads a navigation component and optional first and second
 * filter components from its arguments, drives a top toolbar from them, and sends user choices to
 * ComponentNavigator. The companion Factory picks the concrete fragment for a component and writes
 * the Bundle keys that readArguments unpacks in onCreate. onViewCreated then binds the toolbar,
 * subscribes to translations and runs setupToolbar only when a navigation component was read.
 * Filter choices come back through FilterView callbacks into showFilter, which reads and clears
 * the filter fields. The arguments must be set before onCreate, because readArguments runs there
 * once.
 */
package app.base2

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.di3.TranslationService
import app.inbox.InboxFragment
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.tvapi.CollectionRow
import app.norvator.tv.norvator.model.tvapi.ComponentLocation
import app.norvator.tv.norvator.model.tvapi.ComponentType
import app.norvator.tv.norvator.model.tvapi.SingleComponentType
import app.norvator.tv.norvator.model.tvapi.components.BottomComponent
import app.norvator.tv.norvator.model.tvapi.components.FilterComponent
import app.norvator.tv.norvator.model.tvapi.components.FullscreenComponent
import app.norvator.tv.norvator.model.tvapi.components.LibraryComponent
import app.norvator.tv.norvator.model.tvapi.components.LibraryFilterComponent
import app.norvator.tv.norvator.model.tvapi.components.NavigationComponent
import app.norvator.tv.norvator.model.tvapi.components.TopComponent
import app.norvator.tv.norvator.model.tvapi.components.UiNavigation
import app.norvator.tv.norvator.tvapi.TVApiMainActivity
import app.norvator.tv.norvator.tvapi.TopComponentToolbar
import app.norvator.tv.norvator.tvapi.library.collection.LibraryFilterFragment
import app.norvator.tv.norvator.tvapi.tv.TVApiSingleComponentActivity
import app.ui.finishCompat
import app.util.getFragmentLabel
import app.config2.DeveloperInformationFragment
import app.collection.CollectionFragment
import app.asset.list.AssetsFragment
import app.download.quality.DownloadQualityFragment
import app.download.quality.DownloadsFragment
import app.discovery.rows.SearchFragment
import app.livetv.LiveTvFragment
import app.mobiledata.MobileDataUsageFragment
import app.member.ui.MembersSettingsFragment
import app.packages.ui2.PackageSelectionFragment
import app.di.factories.PackageOfferFragment
import app.di.settings.ParentalControlFragment
import app.inbox.details.InboxDetailsFragment
import app.settings.ui.TvApiSettingsFragment
import app.viewmodel.library.LibraryFragment
import adapterimage.DiscoveryFragment
import devices.DevicesListFragment
import nav.NavFragment
import vallenor.ValleNorFragment
import storage.StorageFragment
import app.guide.TvGuideFragment
import analytics.trackPageFilter
import kotlinx.coroutines.launch
import nl.wellaria.vlaanderen.R
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import java.util.Locale
import io.reactivex.rxkotlin.addTo

/**
 * T is only used by getMainUiNavigation; subclasses pick the UiNavigation subtype they expect
 * their main component to be.
 */
open class ComponentFragment<T : UiNavigation> : BaseNavigationFragment(), BackHandler {
    companion object Factory {
        /**
         * SETTINGS and MORE share one fragment, as do COLLECTIONS and NPVR; any type not listed,
         * CAST included, gets a BroadcastIntents instance.
         */
        fun createTopFragment(type: ComponentType): Fragment = when (type) {
            ComponentType.DISCOVERY -> DiscoveryFragment()
            ComponentType.LIBRARY -> LibraryFragment()
            ComponentType.SETTINGS, ComponentType.MORE -> TvApiSettingsFragment()
            ComponentType.GUIDE -> TvGuideFragment()
            ComponentType.SEARCH -> SearchFragment()
            ComponentType.LIVETV -> LiveTvFragment()
            ComponentType.COLLECTIONS, ComponentType.NPVR -> CollectionFragment()
            ComponentType.ASSETS -> AssetsFragment()
            ComponentType.INBOX -> InboxFragment()
            ComponentType.DOWNLOAD -> DownloadsFragment()

            else -> BroadcastIntents()
        }

        /**
         * Only LibraryFilterComponent is handled; any other FilterComponent subtype throws
         * NoWhenBranchMatchedException, so createFilterFragment fails for it.
         */
        private fun createLibraryFragment(component: FilterComponent): ComponentFragment<*> = when (component) {
            is LibraryFilterComponent -> LibraryFilterFragment()
            else -> throw NoWhenBranchMatchedException()
        }

        /**
         * SingleComponentType.valueOf throws IllegalArgumentException when component.id is not
         * exactly an enum constant name; valid constants not listed here fall back to
         * BroadcastIntents.
         */
        private fun createFullscreenFragment(component: FullscreenComponent): Fragment =
            when (SingleComponentType.valueOf(component.id)) {
                SingleComponentType.DEVELOPER_INFORMATION -> DeveloperInformationFragment()
                SingleComponentType.LOGGED_DEVICES -> DevicesListFragment()
                SingleComponentType.MOBILE_DATA -> MobileDataUsageFragment()
                SingleComponentType.PARENTAL_CONTROL -> ParentalControlFragment()
                SingleComponentType.PARENTAL_GUIDANCE -> ValleNorFragment()
                SingleComponentType.NAV_ASSETS_CONTENT -> NavFragment()
                SingleComponentType.STORAGE -> StorageFragment()
                SingleComponentType.PACKAGE_LIST -> PackageSelectionFragment()
                SingleComponentType.PACKAGE_OFFER -> PackageOfferFragment()
                SingleComponentType.INBOX_DETAILS -> InboxDetailsFragment()
                SingleComponentType.DOWNLOAD_QUALITY -> DownloadQualityFragment()
                SingleComponentType.MEMBERS_ON_LAUNCH -> MembersSettingsFragment()
                else -> BroadcastIntents()
            }

        fun createFilterFragment(
            navigationComponent: NavigationComponent,
            allTopComponents: List<NavigationComponent>,
            filterComponent: FilterComponent,
            allFilterComponents: List<FilterComponent>,
            secondFilterComponent: FilterComponent?,
            allSecondFilterComponents: List<FilterComponent>?

        ): ComponentFragment<*> {
            // Either a LibraryFilterFragment or an exception, so the arguments below always land
            // on a ComponentFragment.
            val fragment = createLibraryFragment(filterComponent)
            // These keys must match the ones readArguments reads back; renaming one on only one
            // side silently drops that value.
            fragment.arguments = Bundle().apply {
                putParcelable("current_navigation_component", navigationComponent)
                // The lists are copied into ArrayList because putParcelableArrayList accepts only
                // that type.
                putParcelableArrayList(
                    "top_navigation_components", ArrayList(allTopComponents)
                )
                putParcelable("current_filter_component", filterComponent)
                putParcelableArrayList(
                    "filter_components", ArrayList(allFilterComponents)
                )
                // The second-level pair is stored only when both parts are given; if either is
                // null, neither is written, readArguments leaves both fields null and
                // initDayFilter is never called.
                if (secondFilterComponent != null && allSecondFilterComponents != null) {
                    putParcelable("current_second_filter_component", secondFilterComponent)
                    putParcelableArrayList(
                        "second_filter_components",
                        ArrayList(allSecondFilterComponents)
                    )
                }

            }
            return fragment
        }

        /**
         * The arguments are attached unchanged, so readArguments returns early unless the caller
         * put "current_navigation_component" into them.
         */
        fun newFullscreenFragment(
            fullscreenComponent: FullscreenComponent, arguments: Bundle?
        ): Fragment {
            val fragment = createFullscreenFragment(fullscreenComponent)
            fragment.arguments = arguments
            return fragment
        }

        fun newTopComponentFragment(
            navigationComponent: NavigationComponent,
            allTopComponents: List<NavigationComponent> = emptyList(),
            componentTopId: String? = null,
            arguments: Bundle? = null,
            isFullScreen: Boolean = false
        ): Fragment {
            val fragment = createTopFragment(navigationComponent.mainComponent.type).apply {
                // A caller-supplied Bundle is reused and changed in place, and any of its entries
                // under these keys are overwritten.
                this.arguments = (arguments ?: Bundle()).apply {
                    putParcelable("current_navigation_component", navigationComponent)
                    putParcelableArrayList(
                        "top_navigation_components", ArrayList(allTopComponents)
                    )
                    putBoolean("key_is_fullscreen", isFullScreen)
                    // component_id is written only when given; readArguments uses it to open the
                    // matching top component at once.
                    componentTopId?.let { putString("component_id", it) }
                }
            }
            return fragment
        }
    }

    /**
     * Null until readArguments finds the key; getCurrentNavigationComponent throws while it is
     * null, and most toolbar and filter code calls that.
     */
    private var currentNavigationComponent: NavigationComponent? = null
    /**
     * lateinit and assigned only when a navigation component was read; setupToolbar reads it,
     * which is safe because onViewCreated returns before setupToolbar when the component is
     * missing.
     */
    private lateinit var otherTopComponents: List<NavigationComponent>
    /**
     * Set only through setOwnerComponents by subclasses; openOwnerComponent does nothing while it
     * is null.
     */
    private var ownerComponents: List<TopComponent>? = null
    /**
     * Recorded in onAttach; it changes the toolbar title, the back button and what the back action
     * does.
     */
    private var isAttachedSingleComponentActivity: Boolean = false

    /**
     * The first-level filter and its siblings. setupToolbar needs both before it calls
     * initFilterComponent.
     */
    private var currentFilterComponent: FilterComponent? = null
    private var filterComponents: List<FilterComponent>? = null

    /**
     * The second-level (day) filter and its siblings; getActiveFilterComponent prefers it over the
     * first level.
     */
    private var currentSecondFilterComponent: FilterComponent? = null
    private var secondFilterComponents: List<FilterComponent>? = null

    /**
     * Assigned only when the inflated layout contains top_component_toolbar; every toolbar call is
     * null-safe for layouts without one.
     */
    protected var toolbar: TopComponentToolbar? = null
        private set
    /**
     * Activity-scoped, so all fragments in the same activity share one NavBarViewModel.
     */
    private var mainViewModel: NavBarViewModel? = null

    /**
     * Subclasses override this to colour the status bar; it is applied on every onViewCreated that
     * has a navigation component.
     */
    @get:ColorRes
    protected open val statusbarColorRes: Int = R.color.background

    /**
     * Maps view ids to views found in the current view hierarchy; clearViews empties it so views
     * from a destroyed hierarchy are not returned later.
     */
    val viewCache = mutableMapOf<Int, View>()

    /**
     * Holds the translation subscription; it is cleared in onDestroyView so no callback reaches a
     * view that is gone.
     */
    private val disposables = io.reactivex.disposables.CompositeDisposable()

    /**
     * False when there are no arguments or the "arrow" key is absent.
     */
    fun hasArrow() =
        if (arguments?.containsKey("arrow") == true) arguments?.getBoolean("arrow") ?: false else false

    fun hasCurrentNavigationComponent(): Boolean {
        return currentNavigationComponent != null
    }

    /**
     * Throws UninitializedPropertyAccessException instead of a NullPointerException, so callers
     * get a named failure when the arguments had no navigation component.
     */
    fun getCurrentNavigationComponent(): NavigationComponent {
        return currentNavigationComponent
            ?: throw UninitializedPropertyAccessException("currentNavigationComponent")
    }

    /**
     * For example, with first filter A and second filter B this returns B; with only A it returns
     * A; with neither it returns null.
     */
    fun getActiveFilterComponent(): FilterComponent? {
        return currentSecondFilterComponent ?: currentFilterComponent
    }

    fun setCurrentNavigationComponent(component: NavigationComponent) {
        this.currentNavigationComponent = component
    }

    /**
     * Because of generic erasure the cast cannot check T itself; the result is null when no
     * navigation component has been read.
     */
    fun getMainUiNavigation(): T? = currentNavigationComponent?.mainComponent as? T

    protected fun getOwnerComponents(): List<TopComponent>? = ownerComponents

    protected fun setOwnerComponents(ownerComponents: List<TopComponent>?) {
        this.ownerComponents = ownerComponents
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Checked on every attach, so the same fragment class behaves as a single-component screen
        // or as a tab depending on its host.
        isAttachedSingleComponentActivity = context is TVApiSingleComponentActivity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments are read before any view exists, so the fields are ready for onViewCreated. A
        // component_id here already triggers navigation during onCreate.
        readArguments()
    }

    override fun onDestroyView() {
        // Subscriptions are cleared first, so no translation callback runs while the view is torn
        // down; the cache is cleared after super.
        disposables.clear()
        super.onDestroyView()
        clearViews()
    }

    fun findCachedView(id: Int): View? {
        // A hit comes from the cache; otherwise the view is looked up and stored. A lookup that
        // finds nothing is not cached and is retried on the next call, and the result is null
        // while the fragment has no view.
        return viewCache[id] ?: view?.findViewById<View>(id)?.also {
            viewCache[id] = it
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Translations are subscribed to only when a toolbar exists, which keeps the non-null cast
        // in onMainViewModelResult from failing. A view of another type under this id would throw
        // ClassCastException here.
        if (findCachedView(R.id.top_component_toolbar) as TopComponentToolbar? != null) {
            mainViewModel = ViewModelProvider(
                requireActivity(),
                ExApplication.appComponent().viewModelFactory()
            ).get(
                NavBarViewModel::class.java
            ).also { vm ->
                vm.onTranslations.subscribe(
                    { translations -> onMainViewModelResult(translations) }, { e1 -> logError(e1) })
                    ?.let { it.addTo(disposables) }
            }

            // Stored in a field so setupToolbar and the filter methods can reach it without a
            // lookup.
            toolbar = view.findViewById(R.id.top_component_toolbar)

            // Hiding only sets the visibility; setupToolbar still configures the hidden toolbar.
            if (arguments?.getBoolean("toolbar_invisibility") == true) {
                hideToolbar()
            }
        }

        // Without a navigation component both the toolbar setup and the status bar colour are
        // skipped.
        if (currentNavigationComponent == null) return
        setupToolbar()
        requireActivity().window.statusBarColor =
            ContextCompat.getColor(view.context, statusbarColorRes)
    }

    private fun hideToolbar() {
        toolbar?.visibility = View.GONE
    }

    /**
     * Returns early when there are no arguments or no navigation key; the !! then throws if the
     * key is present but holds null.
     */
    private fun readArguments() {
        val args = arguments ?: return
        if (!args.containsKey("current_navigation_component")) return
        setCurrentNavigationComponent(args.getParcelable("current_navigation_component")!!)
        // When no sibling list was passed, the navigation component's own topComponents are used
        // instead.
        otherTopComponents =
            args.getParcelableArrayList<NavigationComponent>("top_navigation_components")
                ?: getCurrentNavigationComponent().topComponents

        // Each filter field is set only when its key is present, so absent keys leave it null.
        args.getParcelable<FilterComponent>("current_filter_component")?.let {
            this.currentFilterComponent = it
        }
        args.getParcelableArrayList<FilterComponent>("filter_components")?.let {
            this.filterComponents = it
        }
        args.getParcelable<FilterComponent>("current_second_filter_component")?.let {
            this.currentSecondFilterComponent = it
        }
        args.getParcelableArrayList<FilterComponent>("second_filter_components")?.let {
            this.secondFilterComponents = it
        }

        // The id is looked up among the current component's topComponents and opened with
        // menuComponents as siblings; if no id matches, nothing happens.
        args.getString("component_id")?.let { componentTopId ->
            getCurrentNavigationComponent().topComponents.find { it.id == componentTopId }
                ?.let { navigationComponent ->
                    openComponent(
                        navigationComponent,
                        otherTopComponents = getCurrentNavigationComponent().menuComponents
                    )
                }
        }
    }

    private fun setupToolbar() {
        // A FilterView is fetched or created only when there are sibling components to show in it.
        val filterView = if (otherTopComponents.isNotEmpty()) getOrCreateFilterView() else null
        // When an item is selected, the first matching branch below wins, so the
        // TOP-with-several-siblings case is checked before CAST and before plain navigation.
        val selectItem: (NavigationComponent, View) -> Unit = { componentTop, view ->
            when {
                // For example, with two siblings located TOP or BOTTOM and a TOP item tapped, a
                // navigation popup opens instead of navigating directly.
                filterTopBottomComponents().size > 1 && componentTop.location == ComponentLocation.TOP
                -> {
                    filterView?.showNavigation(getCurrentNavigationComponent(), filterTopBottomComponents()) {

                        // Choosing the current component again in the popup resets it to its first
                        // filter.
                        if (getCurrentNavigationComponent() == it) {
                            selectFirstFilter()
                        } else if (it is BottomComponent) {
                            with(ComponentNavigator) {
                                parentFragmentManager.showBottomComponent(it, analyticsPageId = parentFragmentManager.getFragmentLabel())
                            }
                        } else {
                            openComponent(it, view, otherTopComponents)
                        }
                    }
                }
                // CAST only refreshes casting, and only when the host is a BaseCastActivity;
                // elsewhere the tap does nothing.
                componentTop.mainComponent.type == ComponentType.CAST -> {
                    (activity as? BaseCastActivity)?.refreshCast()
                }
                // Tapping the current component outside the cases above does nothing.
                componentTop != getCurrentNavigationComponent() -> {
                    openComponent(
                        componentTop, view, getCurrentNavigationComponent().menuComponents
                    )
                }
            }
        }

        // The launch is tied to viewLifecycleOwner, so it is cancelled when the view is destroyed.
        toolbar?.let { toolbar ->
            viewLifecycleOwner.lifecycleScope.launch {
                // The dropdown needs at least two sibling components and a location other than
                // TOP_RIGHT; with one sibling it stays hidden.
                toolbar.setupNavigation(
                    currentComponent = getCurrentNavigationComponent(),
                    otherNavigationComponents = getCurrentNavigationComponent().topComponents,
                    onSelected = selectItem,
                    showDropdown = otherTopComponents.size > 1 && getCurrentNavigationComponent().location != ComponentLocation.TOP_RIGHT
                )
            }
            setupToolbarBackground(toolbar)
            // Single-component hosts and MIDDLE components show a translated title and a back
            // button; library sub-pages only get the back button; everything else shows the
            // components icon.
            if (isAttachedSingleComponentActivity || getCurrentNavigationComponent().location == ComponentLocation.MIDDLE) {
                // The label, or an empty one when it is null, is passed to the translator with the
                // component's title supplied by the lambda.
                toolbar.title = toolbar.translator.translateOrElse(
                    getCurrentNavigationComponent().label.orEmpty(), emptyArray()
                ) { getCurrentNavigationComponent().title }
                toolbar.showBackButton()
            } else if (isLibraryNotRoot()) {
                toolbar.showBackButton()
            } else {
                toolbar.showComponentsIcon()
            }
            toolbar.setActionBack { onToolbarBackClick(toolbar, it) }
            toolbar.setComponentsIconClickListener { onComponentsIconClick(it) }
        }

        // Each filter level is set up only when both its current value and its list were read from
        // the arguments.
        currentFilterComponent?.let { filter ->
            filterComponents?.let { components ->
                initFilterComponent(filter, components)
            }
        }

        this.currentSecondFilterComponent?.let { filter ->
            secondFilterComponents?.let { components ->
                initDayFilter(filter, components)
            }
        }
    }

    /**
     * Does nothing when the filter list is null or empty; otherwise it shows the first entry.
     */
    private fun selectFirstFilter() {
        val firstFilterComponent = filterComponents?.getOrNull(0) ?: return
        showFilter(firstFilterComponent, filterComponents!!)
    }

    /**
     * The components icon returns to the home tab.
     */
    private fun onComponentsIconClick(it: View) = selectHomeTab()

    /**
     * With both levels null, showFilter takes its else branch and treats the next choice as a new
     * first-level filter with no second level.
     */
    private fun clearFilters() {
        currentSecondFilterComponent = null
        currentFilterComponent = null
        secondFilterComponents = null
        filterComponents = null
    }

    private fun onToolbarBackClick(toolbar: TopComponentToolbar, view: View) {
        // Checked in order: pop the back stack if the toolbar has back navigation, this is a
        // library sub-page or the screen is fullscreen; otherwise finish a single-component host;
        // otherwise go to the home tab.
        if (toolbar.hasBackNavigation() || isLibraryNotRoot() || isFullScreen()) {
            parentFragmentManager.popBackStack()
        } else if (isAttachedSingleComponentActivity) {
            requireActivity().finishCompat()
        } else {
            selectHomeTab()
        }
    }

    /**
     * Only TOP and BOTTOM siblings count; for example, a list of one TOP, one BOTTOM and one
     * MIDDLE gives two.
     */
    private fun filterTopBottomComponents(): List<NavigationComponent> {
        return otherTopComponents.filter {
            it.location == ComponentLocation.TOP || it.location == ComponentLocation.BOTTOM
        }
    }

    private fun restoreSelectedFilter(filterComponents: List<FilterComponent>) {
        // Once an owner filter has been recorded in the intent, restoration stops so the owner
        // component is not opened again.
        if (!activity?.intent?.getStringExtra("selected_owner_filter").isNullOrBlank()) return
        // hasExtra returns a Boolean, so this comparison is true only when there is no activity or
        // intent; a missing extra is caught by the blank check below.
        if (activity?.intent?.hasExtra("selected_filter") == null) return

        val selectedFilterName = activity?.intent?.getStringExtra("selected_filter") ?: ""
        if (selectedFilterName.isNotBlank()) {
            val selectedFilter = activity?.intent?.getStringExtra("selected_filter")
            // The extra is blanked before it is used, so the selection is restored only once per
            // intent.
            activity?.intent?.putExtra("selected_filter", "")

            // A filter matches when either its title or its label equals the stored name.
            val filter = filterComponents.firstOrNull {
                it.title == selectedFilter || it.label == selectedFilter
            }

            if (filter != null)
                showFilter(filter, filterComponents)

            // An unmatched name is taken as an owner component id. It is recorded in the intent so
            // the first check stops later calls, and then opened, unless it names the current
            // component.
            if (!selectedFilter.isNullOrBlank() && filter == null) {

                val selectedOwnerFilter = activity?.intent?.getStringExtra("selected_owner_filter")

                if (selectedOwnerFilter.isNullOrBlank() && getCurrentNavigationComponent().id != selectedFilter) {
                    activity?.intent?.putExtra("selected_owner_filter", selectedFilter)
                    openOwnerComponent(selectedFilter)
                }
            }
        }
    }

    private fun setupToolbarBackground(topComponentToolbar: TopComponentToolbar) {
        // Drawable.mutate gives this toolbar its own drawable state, so the alpha changes below do
        // not reach other views that share the same drawable.
        if (topComponentToolbar.background == null) return
        topComponentToolbar.background = topComponentToolbar.background.mutate()
        val appBarLayout = findCachedView(R.id.app_bar_layout) as AppBarLayout?
        appBarLayout?.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout2, verticalOffset ->
            onAppBarOffsetChanged(topComponentToolbar, appBarLayout2, verticalOffset)
        })
    }

    // Fades the toolbar background as the app bar scrolls away.
    private fun onAppBarOffsetChanged(
        topComponentToolbar: TopComponentToolbar,
        appBarLayout: AppBarLayout,
        verticalOffset: Int
    ) {
        // appBarLayout.y is a Float, so this is float division: y of -100 with a scroll range of
        // 200 gives -0.5, which becomes alpha 127; y of 0 gives 0, which is fully transparent.
        val percentage = appBarLayout.y / appBarLayout.totalScrollRange
        val alpha = (255 * percentage * -1).toInt()
        topComponentToolbar.background.alpha = alpha
    }

    fun initFilterComponent(
        currentFilterComponent: FilterComponent,
        filterComponents: List<FilterComponent>,
        removedCollectionRowLiveData: LiveData<CollectionRow>? = null
    ) {
        // A FilterView is needed only when there are filters to list.
        val filterView =
            if (filterComponents.isNotEmpty()) getOrCreateFilterView(removedCollectionRowLiveData) else null
        // Tapping the main filter opens the list. A choice clears both filter levels before
        // showFilter, so it replaces the first level and drops any day filter.
        toolbar?.setMainFilter(currentFilterComponent) { _ ->
            filterView?.showFilters(currentFilterComponent, filterComponents) {
                clearFilters()
                showFilter(it, filterComponents)
            }
        }
        // Runs after the toolbar is wired, so a filter name carried in the activity intent can
        // navigate at once.
        restoreSelectedFilter(filterComponents)
    }

    fun initDayFilter(
        currentDayFilterComponent: FilterComponent,
        filterDaysComponents: List<FilterComponent>,
        removedCollectionRowLiveData: LiveData<CollectionRow>? = null
    ) {
        // As in initFilterComponent, the FilterView is created only for a non-empty list.
        val filterView =
            if (filterDaysComponents.isNotEmpty()) getOrCreateFilterView(removedCollectionRowLiveData) else null
        toolbar?.let { toolbar ->
            toolbar.setFilter(
                toolbar.secondFilterTextView, currentDayFilterComponent
            ) { _ ->
                filterView?.showFilters(currentDayFilterComponent, filterDaysComponents) {
                    // The filter fields are not cleared here, so showFilter keeps the current
                    // first-level filter and shows the choice as its second level.
                    toolbar.reset()
                    showFilter(it, filterDaysComponents)
                }
            }
        }
    }

    fun resetToolbar() {
        toolbar?.reset()
    }

    protected fun getOrCreateFilterView(removedCollectionRowLiveData: LiveData<CollectionRow>? = null): FilterView {
        // The activity's content root is searched for a view tagged "TvApiFilterView"; if none is
        // found, a new FilterView is created and added to that root.
        val view = activity?.window?.findViewById<ViewGroup>(android.R.id.content)
            ?.findViewWithTag<FrameLayout>("TvApiFilterView") as? FilterView
            ?: run {
                FilterView(requireContext()).apply {
                    activity?.window?.findViewById<ViewGroup>(android.R.id.content)?.addView(this)
                }
            }
        // Removed-row observation is attached on each call that passes LiveData, with this
        // fragment as the observing owner.
        removedCollectionRowLiveData?.let { view.observeRemovedRows(removedCollectionRowLiveData, this) }

        return view
    }

    /**
     * False when there are no arguments or the key is absent; newTopComponentFragment always
     * writes the key.
     */
    fun isFullScreen(): Boolean =
        if (arguments?.containsKey("key_is_fullscreen") == true) arguments?.getBoolean("key_is_fullscreen") ?: false else false

    override fun clearViews() {
        viewCache.clear()
    }

    fun showFilter(
        filterComponent: FilterComponent, otherFilterComponents: List<FilterComponent>
    ) {
        // The choice is tracked before any navigation, under the current component's id and the
        // filter's label, or its title when the label is null.
        trackPageFilter(
            "filter_library",
            getCurrentNavigationComponent().id,
            filterComponent.label ?: filterComponent.title
        )
        // A filter with no query means "unfiltered": go back to the plain component and stop.
        if (filterComponent.query.isNullOrEmpty()) {
            ComponentNavigator.navigateToComponent(
                parentFragmentManager, getCurrentNavigationComponent(), null, otherTopComponents
            )
            return
        } else if (this is LibraryFilterFragment && !filterComponent.query.isNullOrBlank() && parentFragmentManager.backStackEntryCount > 0) {
            parentFragmentManager.popBackStackImmediate()
        }
        // For example, with first filter "Movies" already set, choosing "Today" opens Movies with
        // Today as the second level; with no first filter, the choice becomes the first level and
        // the second level is dropped.
        if (currentFilterComponent != null && filterComponents != null) {
            ComponentNavigator.showFilterComponent(
                parentFragmentManager,
                getCurrentNavigationComponent(),
                otherTopComponents,
                currentFilterComponent!!,
                filterComponents!!,
                filterComponent,
                otherFilterComponents
            )
        } else {
            // The fields are cleared first, so the navigator is passed nulls for the second level.
            currentSecondFilterComponent = null
            secondFilterComponents = null
            ComponentNavigator.showFilterComponent(
                parentFragmentManager,
                getCurrentNavigationComponent(),
                otherTopComponents,
                filterComponent,
                otherFilterComponents,
                currentSecondFilterComponent,
                secondFilterComponents
            )
        }
    }

    fun openComponent(
        topComponent: NavigationComponent,
        sharedView: View? = null,
        otherTopComponents: List<NavigationComponent>
    ) {
        // The given sibling list goes to the navigator; callers pass either otherTopComponents or
        // menuComponents depending on where the item came from.
        return ComponentNavigator.navigateToComponent(
            parentFragmentManager,
            topComponent,
            sharedView,
            otherTopComponents
        )
    }

    fun openOwnerComponent(ownerComponentName: String) {
        // Does nothing when no owner components were set or when none has the given id; otherwise
        // it opens the match with this fragment's view as the shared view.
        if (ownerComponents == null) return

        val component = ownerComponents?.find { it.id == ownerComponentName }
        component?.let {
            openComponent(it, view, ownerComponents!!)
        }
    }

    /**
     * For example, type LIVETV gives the page id "livetv".
     */
    override fun getPageId(): String =
        getCurrentNavigationComponent().mainComponent.type.name.lowercase(Locale.getDefault())

    /**
     * The event name is the raw component id, not the type.
     */
    override fun getEventName(): String =
        getCurrentNavigationComponent().id

    /**
     * True only for a LibraryComponent whose navigation id differs from its libraryRoot; for
     * example, id "movies" under root "library" gives true.
     */
    private fun isLibraryNotRoot(): Boolean {
        val mainComponent = getCurrentNavigationComponent().mainComponent
        if(mainComponent is LibraryComponent) {
            if (getCurrentNavigationComponent().id != mainComponent.libraryRoot) {
                return true
            }
        }
        return false
    }

    /**
     * The non-null cast relies on this being subscribed only after a toolbar was found in
     * onViewCreated.
     */
    private fun onMainViewModelResult(translations: TranslationService) {
        (findCachedView(R.id.top_component_toolbar) as TopComponentToolbar).applyTranslations(translations)
    }

    protected fun selectHomeTab() {
        // Only a TVApiMainActivity host has this bottom navigation; under any other host the call
        // does nothing.
        val bottomNavigationView = (requireActivity() as? TVApiMainActivity)?.findViewById<BottomNavigationView>(R.id.navigation)
        bottomNavigationView?.selectedItemId = 0
    }

    private fun logError(e1: Throwable) {
        // Translation stream errors are only printed, so the subscription ends without updating
        // the toolbar.
        e1.printStackTrace()
    }

}
