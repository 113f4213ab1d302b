/*
 * Shows the discovery rows of the current navigation component in a RecyclerView, backed by a
 * DiscoveryViewModel held in the activity's store and keyed by the component id. Loading and the
 * view-model collectors are started in onCreateView, before the layout is inflated. The view-state
 * observer set up in onViewCreated then switches between the list and the no-content text.
 * showRows only notifies the adapter, which was built with the view model, and does not hand it
 * the rows. Scroll position goes into the view model in onDestroyView and is applied once when the
 * list is next set up. Adapter callbacks lead to navigation, a single-component activity or a
 * scheduled row refresh.
 */
package adapterimage

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.coroutineScope
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import app.base2.ComponentFragment
import app.layout.SpacingItemDecoration2
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.tvapi.DiscoveryRow
import app.norvator.tv.norvator.model.tvapi.ShortNav
import app.norvator.tv.norvator.model.tvapi.ViewState
import app.norvator.tv.norvator.model.tvapi.components.AssetsComponent
import app.norvator.tv.norvator.model.tvapi.components.DiscoveryComponent
import app.norvator.tv.norvator.model.tvapi.components.NavComponent
import app.norvator.tv.norvator.model.tvapi.response.DiscoveryRowMore
import app.norvator.tv.norvator.tvapi.tv.TVApiSingleComponentActivity
import app.ui.TouchInterceptor
import app.ui.observeLiveData
import app.ui.startSceneTransition
import app.util.getScreenName
import app.util.getSpaceDouble
import com.google.android.material.appbar.AppBarLayout
import kotlinx.coroutines.launch
import nav.NavHandler
import nav.NavRouter
import nl.wellaria.vlaanderen.R

/**
 * Implements DiscoveryRowListener so the adapter built in setupRecyclerView can report See-all
 * clicks, asset clicks and refresh requests back here.
 */
class DiscoveryFragment : ComponentFragment<DiscoveryComponent>(), DiscoveryAdapter.DiscoveryRowListener {


    /**
     * Stays null until setupRecyclerView runs, so the adapter?. calls do nothing before a view
     * exists; onDestroyView detaches the RecyclerView's adapter but leaves this field set.
     */
    private var adapter: DiscoveryAdapter? = null

    /**
     * Stored in the activity's viewModelStore under the component id, so it outlives this
     * fragment's view and is shared by any fragment with the same id.
     */
    private val discoveryViewModel: DiscoveryViewModel by lazy {
        ViewModelProvider(
            requireActivity().viewModelStore,
            ExApplication.viewModelFactory()
        ).get(getCurrentNavigationComponent().id, DiscoveryViewModel::class.java)
    }
    /**
     * Hides the app bar only when the "inner_discovery" argument is present and true; without the
     * argument the bar stays as inflated.
     */
    private fun hideAppBarIfInner() {
        arguments?.let {
            if (it.containsKey("inner_discovery")) {
                val isInner = it.getBoolean("inner_discovery")
                if (isInner) {
                    requireView().findViewById<AppBarLayout>(R.id.app_bar_layout)?.isVisible =
                        false
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Runs before inflation, which works because refreshDiscovery and the collectors touch the
        // view model and navigation component, not views.
        initContent()
        return inflater.inflate(R.layout.fragment_tvapi_discovery, container, false)
    }

    override fun onDestroyView() {
        // The layout manager state is saved before super.onDestroyView while requireView still
        // returns the view; setupRecyclerView restores it on the next view.
        requireView().findViewById<RecyclerView>(R.id.recycler_view)!!.also {
            (it.layoutManager as? LinearLayoutManager)?.let { manager ->
                discoveryViewModel.recyclerViewState = manager.onSaveInstanceState()
            }
            // Detaching the adapter keeps the destroyed view from holding on to an adapter built
            // with the old view lifecycle owner.
            it.adapter = null
        }
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecyclerView()

        // Tied to viewLifecycleOwner, so the observer is removed with each view and added again
        // when onViewCreated runs for a new one.
        observeLiveData(viewLifecycleOwner, discoveryViewModel.viewState) { response ->

            when (response) {
                is ViewState.Populated -> showRows(response.data)
                is ViewState.Loading -> requireView().findViewById<TextView>(R.id.no_content_text)?.isVisible = false
                is ViewState.ThrowableError -> {
                    showNoContentError()
                    response.throwable.printStackTrace()
                }
                is ViewState.NorvatorError -> {
                    showNoContentError()
                    Log.e("DISCOVERY", response.norvatorError.message)
                }
                is ViewState.Empty, is ViewState.NoResults -> showNoContentError()
            }
            // The list is hidden only while loading; on errors it stays visible underneath the
            // no-content text.
            requireView().findViewById<RecyclerView>(R.id.recycler_view)!!
                .isVisible = response !is ViewState.Loading
        }

        hideAppBarIfInner()

    }

    private fun initContent() {
        refreshDiscovery()
        observeData()
    }

    private fun observeData() {
        observeViewModelState()
        observeSearchQuery()
    }

    private fun setupRecyclerView() {
        requireView().findViewById<RecyclerView>(R.id.recycler_view)!!.apply {
            layoutManager = LinearLayoutManager(this@DiscoveryFragment.context)
            setHasFixedSize(true)
            setNestedScrollingEnabled(true);
            this@DiscoveryFragment.adapter = DiscoveryAdapter(discoveryViewModel, viewLifecycleOwner, this@DiscoveryFragment, translator)
            this.adapter = this@DiscoveryFragment.adapter
            addOnItemTouchListener(TouchInterceptor())
            val space = requireContext().getSpaceDouble()
            addItemDecoration(SpacingItemDecoration2(topPadding = space))
            addOnScrollListener(scrollListener)
            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
            // With no item animator, notifyDataSetChanged and row refreshes redraw without
            // animation.
            itemAnimator = null
            // Applied once and then cleared, so later setups do not return to an old position
            // unless onDestroyView saved a new one.
            discoveryViewModel.recyclerViewState?.let { recyclerViewState ->
                (layoutManager as LinearLayoutManager).onRestoreInstanceState(recyclerViewState)
                discoveryViewModel.recyclerViewState = null
            }
        }
    }

    private fun showRows(discoveryRows: List<DiscoveryRow>) {
        requireView().findViewById<TextView>(R.id.no_content_text)?.isVisible = false
        // Keeps as many off-screen row views as there are rows; with 8 rows, 8 views are cached,
        // so scrolling back does not rebind them.
        requireView().findViewById<RecyclerView>(R.id.recycler_view)!!.setItemViewCacheSize(discoveryRows.size)
        adapter?.notifyDataSetChanged()
    }

    private fun observeSearchQuery() {
        discoveryViewModel.collectDeletableTypes {
            // Each value from collectDeletableTypes is handed to the adapter to refresh the rows
            // that match it.
            adapter?.refreshRowByQuery(it)
        }
    }

    private fun observeViewModelState() {
        val markersChanged = discoveryViewModel.markersChanged
        // Collection pauses while the view is not resumed; each emission resets the view model and
        // loads the discovery again.
        viewLifecycleOwner.lifecycle.coroutineScope.launchWhenResumed {
            markersChanged.collect {
                discoveryViewModel.reset()
                refreshDiscovery()
            }
        }
    }

    /**
     * Does nothing unless the main component is a DiscoveryComponent; otherwise it requests the
     * rows by that component's discoveryName.
     */
    private fun refreshDiscovery() {
        (getCurrentNavigationComponent().mainComponent as? DiscoveryComponent)?.let {
            // The home discovery is only loaded again when it has no rows yet
            if (getCurrentNavigationComponent().id.lowercase() == "home".lowercase()) {
                // For id "Home" with a Populated state the request is skipped; any other id, or
                // home in another state, loads again.
                if (discoveryViewModel.viewState.value !is ViewState.Populated) {
                    discoveryViewModel.observeDiscoveries(it.discoveryName)
                }
            } else {
                discoveryViewModel.observeDiscoveries(it.discoveryName)
            }
        }
    }

    private fun showNoContentError() {
        // Sets the translated text each time it is shown, so a language change is picked up on the
        // next error.
        requireView().findViewById<TextView>(R.id.no_content_text)!!.run {
            isVisible = true
            text = translator.translate("sg.ui.error.no_content")
        }
    }

    // Reports once when the list has been scrolled to its end
    private val scrollListener = object : RecyclerView.OnScrollListener() {
        // The flag lives in a fragment property, not the view, so the end-of-list event is sent at
        // most once per fragment instance.
        private var scrollEndReached = false

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)

            // canScrollVertically(1) is false when the list cannot move further down, that is, the
            // last row is fully shown.
            if (!recyclerView.canScrollVertically(1) && !scrollEndReached) {
                scrollEndReached = true
                getAnalytics().trackPageClosed(requireContext().getScreenName())
            }
        }
    }

    companion object {
    }

    override fun onSeeAllClicked(discoveryRow: DiscoveryRow) {
        // Tracked for every See-all click, even when the row has no discoveryRowMore and nothing
        // else happens.
        ExApplication.appComponent().analyticsTracker.trackFeedOpened(requireContext().getScreenName(), discoveryRow.title.orEmpty())
        discoveryRow.discoveryRowMore?.let { response ->
            if (response.assetId.isNullOrBlank().not()) {
                openAssetDetail(response)
            } else {
                if (response.same == true) {
                    lifecycleScope.launch {
                        startRowComponent(discoveryRow = discoveryRow)
                    }
                }
            }
        }
    }

    override fun onNavAssetClicked(navAssets: ShortNav) {
        (activity as? NavHandler)?.let {
            // Navigation happens only when the host activity is a NavHandler; otherwise the click
            // is ignored.
            NavRouter.navigate(it, navAssets, discoveryViewModel.featureLevel)
        }
    }

    override fun onRowRefreshRequested(discoveryRow: DiscoveryRow, refreshItemCallback: () -> Unit) {
        discoveryViewModel.scheduleRowRefresh(discoveryRow, refreshItemCallback)
    }

    private fun openAssetDetail(discoveryRowMore: DiscoveryRowMore) {
        discoveryRowMore.assetId?.let { assetId ->
            lifecycleScope.launch {
                // Runs in the fragment's lifecycleScope, so the fetch is cancelled if the fragment
                // is destroyed; results that are not a ShortNav are ignored.
                val asset = discoveryViewModel.fetchAsset(assetId)

                if (asset is ShortNav) {
                    (activity as? NavHandler)?.let { navHandler ->
                        NavRouter.navigate(
                            navHandler,
                            asset,
                            discoveryViewModel.featureLevel
                        )
                    }
                }
            }
        }
    }

    /**
     * Suspends because the label is translated with translateAsync; without a label the raw title
     * is used, and name falls back to an empty string for both id and name of the NavComponent.
     */
    private suspend fun startRowComponent(discoveryRow: DiscoveryRow) {
        val name = discoveryRow.title.orEmpty()
        val title = discoveryRow.label?.let { translator.translateAsync(it, discoveryRow.labelParams.orEmpty()) }
            ?: discoveryRow.title
        val assetsComponent = AssetsComponent(query = discoveryRow.query, imageType = discoveryRow.imageType.jsonName)
        val navComponent = NavComponent(name, name, title, "", assetsComponent)
        Intent(activity, TVApiSingleComponentActivity::class.java).also {
            // The NavComponent goes in under "key_component_extra" so the single-component
            // activity shows just this row's assets query.
            it.putExtra("key_component_extra", navComponent)
            startActivity(it, requireActivity().startSceneTransition())
        }
    }
}
