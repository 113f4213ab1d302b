/*
 * Renders one discovery row: a title, a see-all button and a RecyclerView of assets that a
 * DiscoveryViewModel supplies for the row's query. bind sets the layout manager and snap helper,
 * builds a new AssetAdapter, swaps out the previous observer for a new one on the row's assets,
 * and adds a paging scroll listener for horizontal rows. Each observed ViewState either replaces
 * the list, appends a placeholder, or removes placeholders or the whole row through the removeRow
 * callback. Scroll position is saved into the view model's nestedRecyclerViewState on detach,
 * keyed by the adapter's serialisationId, and applied once in setupAdapter on the next bind.
 */
package adapterimage

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper
import app.asset.list.AssetAdapter
import app.di3.TranslationService
import app.layout.SpacingItemDecoration2
import app.series.SeriesLabelProvider
import app.showcase.GravitySnapHelper
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.tvapi.AdapterImageType
import app.norvator.tv.norvator.model.tvapi.ClickAction
import app.norvator.tv.norvator.model.tvapi.DiscoveryRow
import app.norvator.tv.norvator.model.tvapi.NextAssetsModel
import app.norvator.tv.norvator.model.tvapi.PlaceholderAsset
import app.norvator.tv.norvator.model.tvapi.RenderType
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortNav
import app.norvator.tv.norvator.model.tvapi.Style
import app.norvator.tv.norvator.model.tvapi.ViewState
import app.ui.imageoverlay.setButtonTextOrHide
import app.ui.membericon.EndlessScrollListener
import app.util.space
import app.util.getSpaceDouble
import com.google.android.material.button.MaterialButton
import kotlinx.coroutines.flow.StateFlow
import nl.wellaria.vlaanderen.R
import java.util.Locale
import javax.inject.Inject

/**
 * The view has only a Context constructor, so it is built in code rather than inflated from XML.
 */
@SuppressLint("ViewConstructor")
class DiscoveryRowView(context: Context) : LinearLayout(context) {

    @Inject
    lateinit var translator: TranslationService

    /**
     * Only the current value is read, when an adapter is built, so a later locale change reaches
     * the row on its next bind.
     */
    @Inject
    lateinit var preferredLocale: StateFlow<Locale>

    @Inject
    lateinit var seriesVodSubtitleProvider: SeriesLabelProvider

    private var adapter: AssetAdapter? = null

    /**
     * Mutable copy of the last populated list, where placeholders are added and removed; bind
     * resets it to null, and it stays null until a populated state arrives.
     */
    private var currentAssets: ArrayList<ShortAsset>? = null

    private val recyclerView: RecyclerView
    private val titleSectionContainer: View
    private val title: TextView
    val seeAll: MaterialButton

    private var scrollListener: EndlessScrollListener? = null

    /**
     * Unregisters the observer added by the previous bind, so a rebound view stops receiving
     * updates for its old row.
     */
    private var assetsObserverRemoval: (() -> Unit)? = null

    // Kept so the RecyclerView scroll state can be saved and restored between rebind calls.
    private var discoveryViewModel: DiscoveryViewModel? = null

    init {
        // Injection runs first because the injected fields are read later, during bind.
        ExApplication.appComponent().inject(this)
        orientation = VERTICAL
        // Because this view is the root, inflate returns it, so the full-width, wrap-height params
        // apply to the row itself.
        inflate(context, R.layout.discovery_row_layout, this).layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        recyclerView = findViewById(R.id.section_assets)!!
        recyclerView.isNestedScrollingEnabled = false
        titleSectionContainer = findViewById(R.id.section_title_container)!!
        title = findViewById(R.id.section_title)!!
        seeAll = findViewById(R.id.section_see_all)!!
    }

    /**
     * The float is truncated to a span count, so 2.7 gives two columns; horizontal rows ignore it.
     */
    private fun createLayoutManager(style: Style, numberOfElements: Float): RecyclerView.LayoutManager =
        when (style) {
            Style.VERTICAL -> GridLayoutManager(context, numberOfElements.toInt(), GridLayoutManager.VERTICAL, false)
            Style.NAV_VERTICAL -> GridLayoutManager(context, numberOfElements.toInt(), GridLayoutManager.VERTICAL, false)
            Style.HORIZONTAL -> LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        }

    /**
     * Appends one placeholder to the populated list and resubmits it; does nothing while no
     * populated list exists.
     */
    private fun addPlaceholderAsset() {
        currentAssets?.also {
            it.addAll(listOf(PlaceholderAsset()))
            adapter?.submitList(it)
        }
    }

    private fun setupAdapter(
        adapterType: AdapterImageType,
        rowTitle: String,
        style: Style,
        defaultClick: ClickAction,
        hideAssetTitle: Boolean,
        hideAssetSubtitle: Boolean,
        itemSizeFinder: AdapterImageSizer,
        getFeedPos: () -> Int,
        onNavCallback: (ShortNav) -> Unit,
        renderType: RenderType
    ) {
        adapter = AssetAdapter(
            adapterImageType = adapterType,
            adapterType = style.getAdapterType(),
            assetsItemSizeFinder = itemSizeFinder,
            rowTitle = rowTitle,
            feedID = rowTitle,
            feedPos = getFeedPos,
            clickAction = defaultClick,
            shouldHideAssetTitle = hideAssetTitle,
            shouldHideAssetSubtitle = hideAssetSubtitle,
            onNavAssetCallback = onNavCallback,
            renderType = renderType,
            seriesVodSubtitleProvider = seriesVodSubtitleProvider,
            locale = preferredLocale.value
        )
        // Restoration stays blocked until the first real list is committed, where
        // applyPopulatedState switches it to ALLOW, so saved scroll state is not applied to
        // placeholders.
        adapter?.stateRestorationPolicy = RecyclerView.Adapter.StateRestorationPolicy.PREVENT
        recyclerView.adapter = adapter

        // Restore the nested RecyclerView (this view) scroll state saved on detach.
        discoveryViewModel?.also { row_vm ->
            adapter?.serialisationId?.also { restore_id ->
                if (restore_id.isNotBlank() && row_vm.nestedRecyclerViewState.containsKey(restore_id)) {
                    // The entry is removed once consumed so it is applied only once; the cast
                    // holds because every manager from createLayoutManager is a
                    // LinearLayoutManager.
                    row_vm.nestedRecyclerViewState[restore_id]?.also { restore_state ->
                        row_vm.nestedRecyclerViewState.remove(restore_id)
                        (recyclerView.layoutManager as LinearLayoutManager).onRestoreInstanceState(restore_state)
                    }
                }
            }
        }
    }

    /**
     * True once the assets hold any value, error states included.
     */
    private fun hasLoadedAssets(viewModel: DiscoveryViewModel, query: String): Boolean =
        viewModel.getDiscoveryAssets(query)?.value != null

    private fun loadPlaceholders(viewModel: DiscoveryViewModel, query: String) {
        // Show five placeholder items until the first page arrives.
        adapter?.submitList((1..5).map { PlaceholderAsset() })
        // The first request passes true; the paging listener and the observer pass false.
        viewModel.loadMoreAssets(query, true)
    }

    private fun removePlaceholders() {
        currentAssets?.also { currentAssetsSafe ->
            if (currentAssetsSafe.removeAll(PlaceholderPredicate)) {
                // After removal, size is the index just past the remaining real items, where a
                // trailing placeholder sat: 10 assets plus 1 placeholder notifies position 10.
                adapter?.notifyItemRemoved(currentAssetsSafe.size)
            }
        }
    }

    private object PlaceholderPredicate : Function1<ShortAsset, Boolean> {
        override fun invoke(asset: ShortAsset): Boolean = asset is PlaceholderAsset
    }

    private fun applyPopulatedState(viewState: ViewState.Populated<NextAssetsModel>) {
        // Copying keeps later placeholder edits out of the view state's own list.
        currentAssets = ArrayList(viewState.data.assets)
        adapter?.also {
            it.isSeriesGrouped = viewState.data.seriesGrouped
            it.playlist = viewState.data.playlist
            it.isDeletable = viewState.data.deletableType != null
            // The callback runs once the list is committed, and only then lets pending scroll
            // state restore onto real items.
            it.submitList(viewState.data.assets) {
                it.stateRestorationPolicy = RecyclerView.Adapter.StateRestorationPolicy.ALLOW
            }
        }
        // Clears the listener's loading flag so a later scroll can request the next page.
        scrollListener?.setLoading(false)
    }

    private class RowScrollListener(
        private val viewModel: DiscoveryViewModel,
        private val row: DiscoveryRow,
        layoutManager: RecyclerView.LayoutManager?
    ) : EndlessScrollListener(layoutManager as LinearLayoutManager, LOAD_THRESHOLD) {
        /**
         * Called when the scroll comes within LOAD_THRESHOLD of the end, and requests the next
         * page for the row's query.
         */
        override fun onLoadMore() {
            viewModel.loadMoreAssets(row.query.orEmpty(), false)
        }
    }

    private fun configureLayout(style: Style, aspectRatio: Float) {
        val rightOffset = getSpaceDouble(context)
        val snapHelper: SnapHelper = GravitySnapHelper(Gravity.START, rightOffset)
        // The value from scaleFor is passed in as the grid span count.
        recyclerView.layoutManager = createLayoutManager(style, aspectRatio)
        // SnapHelper.attachToRecyclerView throws if an OnFlingListener is already set, and the
        // snap helper from a previous bind left one behind.
        recyclerView.onFlingListener = null
        snapHelper.attachToRecyclerView(recyclerView)
    }

    private fun attachScrollListener(viewModel: DiscoveryViewModel, row: DiscoveryRow) {
        // Removing the old listener first keeps rebinds from stacking listeners on the same list.
        scrollListener?.also {
            recyclerView.removeOnScrollListener(it)
        }
        if (row.style != Style.HORIZONTAL) return
        RowScrollListener(viewModel, row, recyclerView.layoutManager).apply {
            recyclerView.addOnScrollListener(this)
            scrollListener = this
        }
    }

    private fun handleViewState(
        viewState: ViewState<NextAssetsModel>,
        removeRow: (DiscoveryRow) -> Unit,
        row: DiscoveryRow
    ) {
        when (viewState) {
            is ViewState.Populated -> applyPopulatedState(viewState)
            is ViewState.Loading -> {
                // Repeated Loading states add at most one placeholder.
                if (currentAssets?.any { it is PlaceholderAsset } == true) return
                addPlaceholderAsset()
            }
            is ViewState.ThrowableError,
            is ViewState.NorvatorError,
            is ViewState.NoResults,
            is ViewState.Empty -> {
                // A row with nothing loaded is removed through the callback; otherwise the loaded
                // items stay and only the placeholders go.
                if (currentAssets.isNullOrEmpty()) {
                    removeRow(row)
                } else {
                    removePlaceholders()
                }
            }
        }
    }

    // Adds spacing around the row items.
    fun addSpacingDecoration() {
        // Horizontal and bottom padding are double spacing and top padding is single spacing; each
        // call adds another decoration, so calls accumulate.
        val spaceDouble = getSpaceDouble(context).toInt()
        val spaceDecor = SpacingItemDecoration2(
            horizontalPadding = spaceDouble,
            bottomPadding = getSpaceDouble(context).toInt(),
            topPadding = context.space().toInt()
        )
        recyclerView.addItemDecoration(spaceDecor)
    }

    fun bind(
        row: DiscoveryRow,
        viewModel: DiscoveryViewModel,
        lifecycleOwner: LifecycleOwner,
        removeRow: (DiscoveryRow) -> Unit,
        getFeedPos: () -> Int,
        onNavCallback: (ShortNav) -> Unit
    ) {
        // Stored before setupAdapter, which reads its state map to restore scrolling.
        discoveryViewModel = viewModel

        val imageType = row.imageType
        val renderType = row.renderType
        val itemSizeFinder = AdapterImageSizer(imageType, context, renderType)
        val style = row.style
        // Must precede setupAdapter, whose restore casts the layout manager set here.
        configureLayout(style, itemSizeFinder.scaleFor())

        this.title.text = row.title
        this.title.isVisible = row.showTitle
        // Shown only for a non-blank title plus either a non-blank assetId or same == true; a
        // title with a blank assetId and same false stays hidden.
        this.seeAll.isVisible = row.discoveryRowMore?.title?.isNotBlank() == true
            && ((row.discoveryRowMore?.assetId?.isNotBlank() == true) || row.discoveryRowMore?.same == true)
        // A label is translated with its params; without a label, the raw title is used.
        this.seeAll.setButtonTextOrHide(
            row.discoveryRowMore?.label?.let { translator.translateWithArgList(it, row.discoveryRowMore?.labelParams.orEmpty()) }
                ?: row.discoveryRowMore?.title
        )
        // Reserves one image height so the row keeps its size before items arrive.
        minimumHeight = itemSizeFinder.getImageHeight()
        titleSectionContainer.isVisible = row.renderType != RenderType.Text
        setupAdapter(row.imageType, row.title.orEmpty(), row.style, row.clickAction, row.hideAssetTitle, row.hideAssetSubtitle, itemSizeFinder, getFeedPos, onNavCallback, row.renderType)
        
        // Clearing the old observer and assets first matters because a new observer immediately
        // receives the current value, and handleViewState must see this row's empty state.
        assetsObserverRemoval?.invoke()
        assetsObserverRemoval = null
        currentAssets = null
        viewModel.getDiscoveryAssets(row.query.orEmpty())
            ?.also { assets ->
                val observer = Observer<ViewState<NextAssetsModel>> { viewState ->
                    handleViewState(viewState, removeRow, row)
                    // Non-horizontal rows have no paging listener, so each state update requests
                    // the next page.
                    if (row.style != Style.HORIZONTAL) {
                        viewModel.loadMoreAssets(row.query.orEmpty(), false)
                    }
                }
                assets.observe(lifecycleOwner, observer)
                assetsObserverRemoval = { assets.removeObserver(observer) }
            }

        attachScrollListener(viewModel, row)

        // An existing value reaches the new observer directly, so placeholders and the first
        // request are skipped.
        if (hasLoadedAssets(viewModel, row.query.orEmpty())) {
            return
        }
        loadPlaceholders(viewModel, row.query.orEmpty())
    }

    override fun onDetachedFromWindow() {
        // Save the nested RecyclerView (this view) scroll state for the restore in setupAdapter.
        discoveryViewModel?.also { row_vm ->
            (recyclerView.layoutManager as? LinearLayoutManager)?.onSaveInstanceState()?.also { save_state ->
                adapter?.serialisationId?.also { save_id ->
                    if (save_id.isNotBlank()) {
                        // Blank ids are skipped, so adapters without an id never save or restore
                        // scroll state.
                        row_vm.nestedRecyclerViewState[save_id] = save_state
                    }
                }
            }
        }
        // The listener is taken off while detached and added back on attach; the next bind
        // replaces it.
        scrollListener?.also { recyclerView.removeOnScrollListener(it) }
        super.onDetachedFromWindow()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Removing before adding keeps the listener registered once even if it was never removed.
        scrollListener?.also {
            recyclerView.removeOnScrollListener(it)
            recyclerView.addOnScrollListener(it)
        }
    }

    companion object {
        /**
         * Item distance from the end at which EndlessScrollListener triggers onLoadMore.
         */
        private const val LOAD_THRESHOLD = 2
    }
}
