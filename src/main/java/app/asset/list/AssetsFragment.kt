/*
 * Shows a grid of assets for one component, loaded page by page from the component's query or,
 * when it has no query, from the episodes of its asset. onCreateView resolves the component and
 * starts the first load through the view model. onViewCreated then builds the adapter and grid,
 * subscribes to the view model's state and attaches the pagination listener, so the adapter exists
 * before the first state is handled. Each Populated state replaces the shown list, a Loading state
 * appends placeholders to a list already shown, and any other state shows translated no-content
 * text. currentAssetsList is the copy shared by the state handler and the pagination listener.
 */
package app.asset.list

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import adapterimage.AdapterImageSizer
import app.base2.ComponentFragment
import app.layout.SpacingItemDecoration2
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.tvapi.AdapterImageType
import app.norvator.tv.norvator.model.tvapi.AdapterType
import app.norvator.tv.norvator.model.tvapi.NextAssetsModel
import app.norvator.tv.norvator.model.tvapi.PlaceholderAsset
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortNav
import app.norvator.tv.norvator.model.tvapi.ViewState
import app.norvator.tv.norvator.model.tvapi.components.AssetsComponent
import app.norvator.tv.norvator.model.tvapi.components.NavComponent
import app.norvator.tv.norvator.tvapi.TopComponentToolbar
import app.ui.TouchInterceptor
import app.ui.membericon.EndlessScrollListener
import app.util.space
import app.util.getSpaceDouble
import app.util.getSpaceQuadruple
import io.reactivex.SingleEmitter
import nav.NavHandler
import nav.NavRouter
import nl.wellaria.vlaanderen.R

class AssetsFragment : ComponentFragment<AssetsComponent>() {

    private lateinit var tvApiAssetsViewModel: NextAssetsViewModel
    /**
     * Last list handed to the adapter, placeholders included; it stays null until the first
     * Populated state, so a Loading state before any data adds nothing.
     */
    private var currentAssetsList: ArrayList<ShortAsset>? = null
    /**
     * Set in initViewModel; its query or asset picks the loader, and its asset also affects image
     * orientation, the back icon and the top margin.
     */
    private var assetComponent: AssetsComponent? = null
    private var adapter: AssetAdapter? = null
    private var onDetachSub: SingleEmitter<Boolean>? = null

    private fun initScrollListener() {
        val assetsRecyclerView = requireView().findViewById<RecyclerView>(R.id.recycler_view)!!
        // The cast holds because setupAdapter installs a GridLayoutManager, so this must run after
        // setupAdapter, as onViewCreated orders it.
        assetsRecyclerView.addOnScrollListener(ScrollPaginationListener(assetsRecyclerView.layoutManager as GridLayoutManager))
    }

    private fun observeViewModel() {
        // Observing with viewLifecycleOwner ties the subscription to the view, so it ends when the
        // view is destroyed.
        tvApiAssetsViewModel.mutableAssets.observe(viewLifecycleOwner) { handleViewState(it) }
    }

    private fun handleViewState(viewState: ViewState<*>) {
        when (viewState) {
            is ViewState.Populated -> {
                with(viewState.data as NextAssetsModel) {
                    requireView().findViewById<TextView>(R.id.empty_text)?.visibility = View.GONE
                    // Copied into a new ArrayList so later placeholder edits build new lists
                    // instead of touching the model's list.
                    currentAssetsList = ArrayList(this.assets)
                    adapter?.submitList(currentAssetsList)
                }
            }
            is ViewState.Loading -> {
                requireView().findViewById<TextView>(R.id.empty_text)?.visibility = View.GONE
                // placeholders are already shown
                if(currentAssetsList?.any { it is PlaceholderAsset } == true) {
                    return
                }

                // Example: a shown list of 20 assets becomes 23 items, the last three
                // placeholders; a second Loading state then stops at the check above, so the count
                // stays 23.
                currentAssetsList = currentAssetsList?.let { ArrayList(it + List(3) { PlaceholderAsset() }) }
                adapter?.submitList(currentAssetsList)
            }
            else -> showErrorMessage()
        }
    }

    private fun setupAdapter(assetDetail: ShortAsset?) {
        // A seeMoreOrientation on the component wins; otherwise episode lists (an asset is given)
        // use landscape and query lists use portrait.
        val imageType = assetComponent?.seeMoreOrientation?.let { AdapterImageType.fromString(it) }
            ?: if (assetDetail != null) AdapterImageType.LANDSCAPE else AdapterImageType.PORTRAIT

        val screenWidth = requireContext().resources.displayMetrics.widthPixels
        val adapterImageSizer = AdapterImageSizer(imageType, requireContext(), screenWidth = screenWidth)

        adapter = AssetAdapter(
            adapterImageType = imageType,
            adapterType = AdapterType.GRID,
            assetsItemSizeFinder = adapterImageSizer,
            rowTitle = translator.translateOrElse(assetComponent?.label.orEmpty(), emptyArray()) { "" },
            onNavAssetCallback = { navAsset: ShortNav ->
                (activity as? NavHandler)?.let {
                    // Taps only navigate when the host activity implements NavHandler; otherwise
                    // they are ignored.
                    NavRouter.navigate(it, navAsset, tvApiAssetsViewModel.featureLevel)
                }
            },
            seriesVodSubtitleProvider = tvApiAssetsViewModel.seriesVodSubtitleProvider
        )

        val itemDecorator = SpacingItemDecoration2(
            getSpaceDouble(requireContext()),
            getSpaceQuadruple(requireContext()),
            insideHorizontalPadding = requireContext().space()
        )

        requireView().findViewById<RecyclerView>(R.id.recycler_view)!!.apply {
            addItemDecoration(itemDecorator)
            // The column count is regularScale truncated by toInt, so a scale of 3.7 gives 3
            // columns.
            layoutManager = GridLayoutManager(
                this@AssetsFragment.context,
                AdapterImageSizer.regularScale(screenWidth, imageType).toInt()
            )
            setHasFixedSize(true)
            adapter = this@AssetsFragment.adapter
            addOnItemTouchListener(TouchInterceptor())
        }
    }

    private fun goBack(view: View) {
        requireActivity().onBackPressed()
    }

    private fun showErrorMessage() {
        requireView().findViewById<TextView>(R.id.empty_text)!!.also {
            it.visibility = View.VISIBLE
            it.text = translator.translate("sg.ui.error.no_content")
        }
    }

    // drops the loading placeholders once loading has finished
    private fun addPlaceHolderIfNeeded(isLoadingMore: Boolean) {
        // The flag is the loader's return value; when it is false, the adapter gets the list
        // without any placeholders.
        if(isLoadingMore.not()) {
            if(currentAssetsList?.any { it is PlaceholderAsset } == true) {
                adapter?.submitList(currentAssetsList?.filter { it !is PlaceholderAsset })
            }
        }
    }

    private fun setupToolbar() {
        requireView().findViewById<TopComponentToolbar>(R.id.toolbar)?.let {
            // Only episode lists, which have an asset, get the navigation icon that goes back
            // through the activity.
            if(assetComponent?.asset != null) {
                it.setNavigationIcon("e953") { view -> goBack(view) }
            }
        }
    }

    private fun RecyclerView.applyRecyclerMargin() {
        // Only query-based lists shown under a NavComponent get the extra top margin; episode
        // lists keep their layout margin.
        if(hasCurrentNavigationComponent() && getCurrentNavigationComponent() is NavComponent && assetComponent?.asset == null) {
            (layoutParams as ViewGroup.MarginLayoutParams).also {
                it.topMargin = requireContext().resources.getDimensionPixelSize(R.dimen.default_content_margin)
                layoutParams = it
            }
        }
    }

    private fun initViewModel() {
        // Clearing the store drops any earlier view model, so the provider creates a new one and
        // loading starts again from the first page.
        viewModelStore.clear()
        // With no component, no view model is created and no load starts.
        assetComponent = getMainUiNavigation() ?: return

        val viewModel = ViewModelProvider(this, ExApplication.viewModelFactory())
            .get(NextAssetsViewModel::class.java)
        // The query takes priority; episodes of the asset load only when the component has no
        // query.
        assetComponent?.query?.let { viewModel.loadNextAssets(it, true) }
            ?: assetComponent?.asset?.let { viewModel.loadEpisodeAssets(it.id, true) }
        tvApiAssetsViewModel = viewModel
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        initViewModel()
        return inflater.inflate(R.layout.fragment_tvapi_assets, container, false)
    }

    override fun onDestroyView() {
        onDetachSub?.onSuccess(true)
        // Detaches the adapter before the view goes away, so the RecyclerView no longer holds it.
        requireView().findViewById<RecyclerView>(R.id.recycler_view)!!.adapter = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupAdapter(assetComponent?.asset)
        observeViewModel()
        initScrollListener()
        requireView().findViewById<RecyclerView>(R.id.recycler_view)?.applyRecyclerMargin()
        setupToolbar()
    }

    companion object

    /**
     * Repeats initViewModel's choice between query and episode loading, passing false where the
     * first load passes true, and feeds the result to the placeholder cleanup.
     */
    private inner class ScrollPaginationListener(layoutManager: GridLayoutManager) : EndlessScrollListener(layoutManager, 2) {
        override fun onLoadMore() {
            assetComponent?.query?.let {
                addPlaceHolderIfNeeded(tvApiAssetsViewModel.loadNextAssets(it, false))
            } ?: assetComponent?.asset?.id?.let {
                addPlaceHolderIfNeeded(tvApiAssetsViewModel.loadEpisodeAssets(it, false))
            }
        }
    }
}
